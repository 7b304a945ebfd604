/*
 * Evaluates a one-operand node of the expression tree. It evaluates its operand, applies the
 * function chosen by op (a token code from Parser.TOKENS) to that Number, and returns the result.
 * The trig functions first convert their argument from the trig mode chosen in OptionsForm to
 * radians, and the inverse trig functions convert their radian result back. The hyperbolic
 * functions are not converted.
 */
package unnamed;

public final
class UnaryOp
    implements
        Expression
{
    private final Expression operand;
    private final int op;


    // Converts an angle in the selected trig mode to radians.
    private static Number fromAngleMode(Number n){
        // In degree mode, 90 becomes 90*PI/180 = PI/2; grad mode divides by 200 instead. Any other
        // mode, including 0, is left as radians.
        if(OptionsForm.trigMode==1){
            n.multiply(Number.PI);
            n.divide(180);
        }
        else if(OptionsForm.trigMode==2){
            n.multiply(Number.PI);
            n.divide(200);
        }
        return n;
    }
    // Converts an angle in radians to the selected trig mode.
    private static Number toAngleMode(Number n){
        if(OptionsForm.trigMode==1){
            n.multiply(180);
            n.divide(Number.PI);
        }
        else if(OptionsForm.trigMode==2){
            n.multiply(200);
            n.divide(Number.PI);
        }
        return n;
    }

    public UnaryOp(int op,Expression e){
        operand=e;
        this.op=op;
    }

    public final Number evaluate(){
        // The returned Number is changed in place. A Constant operand hands out a fresh copy from
        // its evaluate, so the constant's stored value stays intact.
        Number n=operand.evaluate();
        // A code with no case returns the operand's value unchanged.
        switch(op){
            case 12: // - negative
                n.negate();
                break;
            case 24: // sqrt
                n.sqrt();
                break;
            case 25: // log10
                n.log10();
                break;
            case 26: // log2
                n.log2();
                break;
            case 27: // ln
                n.ln();
                break;
            case 28: // sin
                fromAngleMode(n).sin();
                break;
            case 29: // cos
                fromAngleMode(n).cos();
                break;
            case 30: // tan
                fromAngleMode(n).tan();
                break;
            case 31: // asin
                // asin(1) = PI/2 becomes 90 in degree mode or 100 in grad mode.
                n.asin();
                toAngleMode(n);
                break;
            case 32: // acos
                n.acos();
                toAngleMode(n);
                break;
            case 33: // atan
                n.atan();
                toAngleMode(n);
                break;
            case 34: // sinh
                n.sinh();
                break;
            case 35: // cosh
                n.cosh();
                break;
            case 36: // tanh
                n.tanh();
                break;
            case 37: // asinh
                n.asinh();
                break;
            case 38: // acosh
                n.acosh();
                break;
            case 39: // atanh
                n.atanh();
                break;
            case 40: // fac
                n.factorial();
                break;
            case 44: // abs
                n.abs();
                break;
        }
        return n;
    }
}
