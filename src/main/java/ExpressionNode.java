// an element in the expression tree.  an operator node has one or two children,
// except leaf nodes, which have a constant or a symbol and no children.
public final class ExpressionNode {

    private final ExpressionNode left, right;
    private final CalcNumber constant;
    private final int op;

    // scales the argument of a trigonometric function by PI/180 or PI/200,
    // depending on the angle unit
    private static CalcNumber applyAngleUnit(CalcNumber v) {
        // Unit 1 is treated as degrees and unit 2 as gradians; any other value leaves the argument
        // unchanged, as radians. For example 90 in unit 1 becomes PI/2.
        if (CalcMode.angleMode == 1) {
            v.multiply(CalcNumber.PI);
            v.divide(180);
        } else if (CalcMode.angleMode == 2) {
            v.multiply(CalcNumber.PI);
            v.divide(200);
        }
        return v;
    }

    // scales the result of an inverse trigonometric function back by 180/PI
    // or 200/PI
    private static CalcNumber restoreAngleUnit(CalcNumber v) {
        // The inverse of applyAngleUnit: in unit 1 a result of PI/2 becomes 90.
        if (CalcMode.angleMode == 1) {
            v.multiply(180);
            v.divide(CalcNumber.PI);
        } else if (CalcMode.angleMode == 2) {
            v.multiply(200);
            v.divide(CalcNumber.PI);
        }
        return v;
    }

    public ExpressionNode(CalcNumber n) {
        left = right = null;
        // An op of -1 is never read, since evaluate returns a copy of the constant first.
        op = -1;
        constant = n;
    }

    // leaf nodes
    public ExpressionNode(int op) {
        left = right = null;
        this.op = op;
        constant = null;
    }

    // functions have their operand as the left child
    public ExpressionNode(int op, ExpressionNode nLeft) {
        left = nLeft;
        right = null;
        this.op = op;
        constant = null;
    }

    public ExpressionNode(int op, ExpressionNode nLeft, ExpressionNode nRight) {
        left = nLeft;
        right = nRight;
        this.op = op;
        constant = null;
    }

    // evaluates the result of this node, not anything higher/to the right
    public final CalcNumber evaluate() {
        if (constant != null)
            return new CalcNumber(constant);
        CalcNumber v, w;
        switch (op) {
            // Symbols 28 to 31 take no operands and return before the children are evaluated,
            // since their nodes have no left child.
            case 28:
                v = new CalcNumber();
                v.random();
                return v;
            case 29:
                return new CalcNumber(Evaluator.leftOperand);
            case 30:
                return new CalcNumber(Evaluator.rightOperand);
            case 31:  // latest result kept in the history
                return new CalcNumber(IxreTor.history.pending);
        }
        v = left.evaluate();
        // Unary operations have no right child, so w is null for them.
        w = (right == null)? null : right.evaluate();
        switch (op) {
            case 11:
                v.add(w); break;
            case 12:
                // A null right operand means unary minus.
                if (w != null)
                    v.subtract(w);
                else
                    v.negate();
                break;
            case 13:
                v.multiply(w); break;
            case 14:
                v.divide(w); break;
            case 16:
                v.pow(w); break;
            case 32:
                v.sqrt(); break;
            case 33:
                v.cbrt(); break;
            case 34:  // root: power of the reciprocal
                // The y-th root of x is computed as x to the power 1/y, so 8 root 3 gives 2.
                w.reciprocal();
                v.pow(w);
                break;
            case 35:
                v.log10(); break;
            case 36:
                v.log2(); break;
            case 37:
                v.ln(); break;
            case 38:  // logarithm to the base of the right operand
                // Change of base: ln(x) / ln(b), so 8 with base 2 gives 3.
                v.ln();
                w.ln();
                v.divide(w);
                break;
            case 39:
                v.exp(); break;
            case 40:
                applyAngleUnit(v).sin();
                break;
            case 41:
                applyAngleUnit(v).cos();
                break;
            case 42:
                applyAngleUnit(v).tan();
                break;
            case 43:
                v.asin();
                restoreAngleUnit(v);
                break;
            case 44:
                v.acos();
                restoreAngleUnit(v);
                break;
            case 45:
                v.atan();
                restoreAngleUnit(v);
                break;
            case 46:
                v.sinh(); break;
            case 47:
                v.cosh(); break;
            case 48:
                v.tanh(); break;
            case 49:
                v.asinh(); break;
            case 50:
                v.acosh(); break;
            case 51:
                v.atanh(); break;
            case 52:
                v.factorial(); break;
            case 53:  // permutations
                 // A negative integer n with integer k uses the extension n!/(n-k)! = (-1)^k
                 // (k-n-1)!/(-n-1)!. With n = -2 and k = 3 this gives 4!/1! = 24, negated to -24.
                 if (v.isNegative() && w.isInteger()) { 
                     // negative n: (k-n-1)! / (-n-1)!, negated for odd k
                     final boolean nLessK = w.isOdd();
                     v.negate();
                     // v becomes -n-1 and w becomes k-n-1; reverseDivide is taken to leave w / v
                     // in v.
                     v.subtract(CalcNumber.ONE);
                     w.add(v);
                     w.factorial();
                     v.factorial();
                     v.reverseDivide(w);
                     if (nLessK)
                         v.negate(); 
                     break;
                 }
                 // otherwise n! / (n-k)!
                 w.negate();
                 w.add(v);
                 w.factorial();
                 v.factorial();
                 v.divide(w);
                 break;
            case 54: {  // combinations
                final CalcNumber kFactorial = new CalcNumber();
                // The same sign extension as permutations with k! added to the divisor. With n =
                // -2 and k = 3 this gives 4!/(1! 3!) = 4, negated to -4.
                if (v.isNegative() && w.isInteger()) {
                    // negative n: (k-n-1)! / ((-n-1)! k!), negated for odd k
                    final boolean nLessK = w.isOdd();
                    kFactorial.set(w);
                    kFactorial.factorial();
                    v.negate();
                    v.subtract(CalcNumber.ONE);
                    w.add(v);
                    w.factorial();
                    v.factorial();
                    v.multiply(kFactorial);
                    v.reverseDivide(w);
                    if (nLessK)
                        v.negate();
                    break;
                }
                // otherwise n! / ((n-k)! k!)
                kFactorial.set(w);
                kFactorial.factorial();
                w.negate();
                w.add(v);
                w.factorial();
                w.multiply(kFactorial);
                v.factorial();
                v.divide(w);
                break;
            }
            case 55:
                v.abs();
                break;
            case 56:
                // Sign 0 gives one and any other sign gives minus one; zero stays zero.
                if (!v.equals(CalcNumber.ZERO))
                    v.set((v.sign == 0)? CalcNumber.ONE : CalcNumber.MINUS_ONE);
                break;
            case 57:
                v.round();
                break;
            case 58:
                v.floor();
                break;
            case 59:
                v.ceil();
                break;
        }
        return v;
    }
}
