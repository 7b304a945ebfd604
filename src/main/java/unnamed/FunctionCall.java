/*
 * Expression node that applies a named math function: evaluate gets a fresh Number from its
 * argument and transforms it in place by comparing the name, which includes its opening
 * parenthesis as on the keypad labels.
 */
package unnamed;

/** A function call like sin(x). */
public final class FunctionCall implements Expression {
	
	public Expression argument;
	
	public String name;
	
	public FunctionCall(String name, Expression arg) {
		this.argument = arg;
		this.name = name;
	}
	
	public final Number evaluate() {
		Number value = argument.evaluate();
		if ( name.equals("sqrt(") ) {
			value.sqrt();
		} else if ( name.equals("sin(") ) {
			value.sin();
		} else if ( name.equals("cos(") ) {
			value.cos();
		} else if ( name.equals("tan(") ) {
			value.tan();
		} else if ( name.equals("asin(") ) {
			value.asin();
		} else if ( name.equals("acos(") ) {
			value.acos();
		} else if ( name.equals("atan(") ) {
			value.atan();
		} else if ( name.equals("fac(") ) {
			value.factorial();
		} else if ( name.equals("lg(") ) {
			value.log10();
		} else if ( name.equals("ln(") ) {
			value.ln();
		}
		// A name matching none of the listed strings returns the argument's value unchanged.
		return value;
	}

}
