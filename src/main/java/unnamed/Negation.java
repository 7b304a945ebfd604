package unnamed;

/** A unary minus expression */
public final class Negation implements Expression {
	
	public Expression operand;
	
	public Negation(Expression op) {
		operand = op;
	}
	
	public final Number evaluate() {
		// Negates the operand's result in place. Each evaluate shown here returns a new Number,
		// so the tree is left unchanged.
		Number value = operand.evaluate();
		value.negate();
		return value;
	}
	
}
