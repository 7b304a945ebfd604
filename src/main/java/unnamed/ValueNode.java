package unnamed;

/** A value or (in this simple case) a variable */
public final class ValueNode implements Expression {
	
	/**
	 * The x and y nodes are shared by every parser, so all trees read the same variables.
	 */
	private static ValueNode xNode = new ValueNode(Decimal.ZERO);
	
	public static ValueNode getXNode() { return xNode; }
	
	public static void setXValue(Decimal a) {
		// null is ignored and the previous value is kept.
		if ( a != null ) {
			xNode.value = a;
		}
	}
	
	private static ValueNode yNode = new ValueNode(Decimal.ZERO);
	
	public static ValueNode getYNode() { return yNode; }
	
	public static void setYValue(Decimal a) {
		if ( a != null ) {
			yNode.value = a;
		}
	}
	
	public Decimal value;
	
	public ValueNode(Decimal value) {
		this.value = value;
	}
	
	public final Decimal evaluate() {
		// Returns a new Decimal so in-place operations above do not alter the stored value.
		return new Decimal(this.value);
	}
	
}
