package unnamed;

/** A value or (in this simple case) a variable */
public final class ValueNode implements Expression {
	
	/**
	 * The x and y nodes are shared by every parser, so all trees read the same variables.
	 */
	private static ValueNode xNode = new ValueNode(Number.ZERO);
	
	public static ValueNode getXNode() { return xNode; }
	
	public static void setXValue(Number a) {
		// null is ignored and the previous value is kept.
		if ( a != null ) {
			xNode.value = a;
		}
	}
	
	private static ValueNode yNode = new ValueNode(Number.ZERO);
	
	public static ValueNode getYNode() { return yNode; }
	
	public static void setYValue(Number a) {
		if ( a != null ) {
			yNode.value = a;
		}
	}
	
	public Number value;
	
	public ValueNode(Number value) {
		this.value = value;
	}
	
	public final Number evaluate() {
		// Returns a new Number so in-place operations above do not alter the stored value.
		return new Number(this.value);
	}
	
}
