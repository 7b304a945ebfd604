package unnamed;

/**
 * Node in an expression tree
 */
public interface Expression {
	
	/**
	 * Implementations return a new Number, which callers may change in place.
	 */
	public Number evaluate();
	
}
