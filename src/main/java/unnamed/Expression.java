package unnamed;

/**
 * Node in an expression tree
 */
public abstract interface Expression {
	
	/**
	 * Implementations return a new Number, which callers may change in place.
	 */
	public abstract Number evaluate();
	
}
