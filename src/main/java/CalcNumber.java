import java.util.Random;

import unnamed.Number;

/**
 * Número de la calculadora: unnamed.Number con las operaciones que usa el evaluador.
 */
public final class CalcNumber extends Number {

    public static final CalcNumber ZERO = new CalcNumber(0);
    public static final CalcNumber ONE = new CalcNumber(1);
    public static final CalcNumber MINUS_ONE = new CalcNumber(-1);
    public static final CalcNumber PI = new CalcNumber(Math.PI);
    public static final CalcNumber E = new CalcNumber(Math.E);
    public static final CalcNumber LN2 = new CalcNumber(Math.log(2));
    public static final CalcNumber LN10 = new CalcNumber(Math.log(10));
    public static final CalcNumber LOG2E = new CalcNumber(1 / Math.log(2));
    public static final CalcNumber LOG10E = new CalcNumber(1 / Math.log(10));
    public static final CalcNumber SQRT2 = new CalcNumber(Math.sqrt(2));
    /**
     * Built from NaN, so it holds the undefined form: the special exponent with mantissa 0.
     */
    public static final CalcNumber DEFAULT = new CalcNumber(Double.NaN);

    /**
     * One generator shared by every instance through random().
     */
    private static final Random generator = new Random();

    /**
     * Leaves sign, exponent and mantissa at 0, which is the stored form of zero.
     */
    public CalcNumber() {
    }

    public CalcNumber(int n) {
        super(n);
    }

    public CalcNumber(String text) {
        super(text);
    }

    public CalcNumber(CalcNumber n) {
        super(n);
    }

    private CalcNumber(double d) {
        fromDouble(d);
    }

    public void cbrt() {
        fromDouble(Math.cbrt(toDouble()));
    }

    public void exp() {
        fromDouble(Math.exp(toDouble()));
    }

    public void reciprocal() {
        fromDouble(1 / toDouble());
    }

    /** To the nearest whole number, halves upward. */
    public void round() {
        // Adding 0.5 before floor sends halves upward below zero as well: 2.5 gives 3 and -2.5
        // gives -2.
        fromDouble(Math.floor(toDouble() + 0.5));
    }

    public void floor() {
        fromDouble(Math.floor(toDouble()));
    }

    public void ceil() {
        fromDouble(Math.ceil(toDouble()));
    }

    /** Uniform in [0, 1). */
    public void random() {
        fromDouble(generator.nextDouble());
    }

    public void reset() {
        set(0);
    }

    /**
     * Each value has one stored form, so comparing fields compares values. Here NaN does equal
     * NaN, and 0.0 equals -0.0 because both are stored alike. Only another CalcNumber can be
     * equal.
     */
    public boolean equals(Object object) {
        if (!(object instanceof CalcNumber)) {
            return false;
        }
        CalcNumber n = (CalcNumber) object;
        return sign == n.sign && exponent == n.exponent && mantissa == n.mantissa;
    }

    public int hashCode() {
        // Uses the same three fields as equals, so equal numbers hash alike; the mantissa's high
        // and low halves are folded into one int.
        return (int) (mantissa ^ (mantissa >>> 32)) ^ exponent ^ sign;
    }
}
