/*
 * Expression node for a two-operand step: evaluate gets fresh Number results from both children
 * and changes the left one in place, picking the operation by an integer code.
 */
package unnamed;

/** A binary operation like +,-,*,/,... */
public final class BinaryOperation implements Expression {

	public int operation;

	public Expression left;

	public Expression right;
	
	public BinaryOperation(int operation, Expression left, Expression right) {
		this.operation = operation;
		this.left = left;
		this.right = right;
	}

	public final Number evaluate() {
		Number a = left.evaluate(), b = right.evaluate();
		switch (operation) {
			case 2: 
				a.add(b); 
				break;
			case 3: 
				a.subtract(b); 
				break;
			case 4: 
				a.multiply(b); 
				break;
			case 5: 
				a.divide(b); 
				break;
			case 7: 
				a.pow(b); 
				break;
		}
		// Any code other than 2, 3, 4, 5 and 7 returns the left value unchanged.
		return a;
	}
	
}
