package unnamed;

/**
 * A real number, stored as sign, exponent and mantissa: the value is
 * (-1)^sign * mantissa * 2^exponent. The mantissa is kept odd (or zero),
 * so every value has exactly one form. The exponent SPECIAL marks the
 * undefined value (mantissa 0) and the infinite values (mantissa 1).
 * Every operation changes this number in place.
 */
public class Number {
    /**
     * Not reached by any finite double, whose exponent after fromDouble lies between -1074 and
     * 1023.
     */
    private static final int SPECIAL = Integer.MAX_VALUE;

    public static final Number ZERO = new Number(0);
    public static final Number ONE = new Number(1);
    public static final Number PI = new Number(Math.PI);
    public static final Number E = new Number(Math.E);
    /** The undefined value, stored as the result of a graph expression. */
    public static final Number DEFAULT = new Number(Double.NaN);

    /** 0 for positive numbers and zero, 1 for negative numbers. */
    public byte sign;
    /**
     * Power of two applied to the mantissa: 0 for zero, SPECIAL for the undefined and infinite
     * values.
     */
    public int exponent;
    /**
     * Nonzero finite values have an odd mantissa of at most 53 bits. Zero and undefined have 0,
     * and infinities have 1.
     */
    public long mantissa;

    public Number() {
    }

    public Number(int n) {
        fromDouble(n);
    }

    /** Reads "12.5", ".5", "5.", "-1.5E-7", "NaN", "Infinity" and what toString writes. */
    public Number(String text) {
        // Double.parseDouble throws NumberFormatException on text it cannot read, so bad input
        // fails here.
        fromDouble(Double.parseDouble(text));
    }

    public Number(Number n) {
        set(n);
    }

    private Number(double d) {
        fromDouble(d);
    }

    /** The value as a double. */
    protected final double toDouble() {
        // The mantissa picks the special value: 0 is undefined, and 1 is an infinity with the
        // stored sign.
        if (exponent == SPECIAL) {
            return mantissa == 0 ? Double.NaN
                    : sign == 1 ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        }
        // Gives back exactly the double that fromDouble split up, because the mantissa fits in 53
        // bits and 2^exponent is exact in this range.
        double d = mantissa * Math.pow(2, exponent);
        return sign == 1 ? -d : d;
    }

    /** Takes the value of a double. */
    protected final void fromDouble(double d) {
        // NaN fails d < 0 and gets sign 0. -0.0 also gets sign 0, so both zeros share one form.
        sign = (byte) (d < 0 ? 1 : 0);
        // d != d is true only for NaN.
        if (d != d || Double.isInfinite(d)) {
            exponent = SPECIAL;
            mantissa = d != d ? 0 : 1;
            return;
        }
        // Splits the IEEE 754 bits of |d| into 11 biased exponent bits above 52 fraction bits.
        long bits = Double.doubleToLongBits(Math.abs(d));
        int e = (int) (bits >>> 52);
        mantissa = bits & 0xFFFFFFFFFFFFFL;
        // A biased exponent of 0 means subnormal or zero: there is no hidden bit, and the value
        // scales like biased exponent 1.
        if (e == 0) {
            e = 1;          // subnormal
        } else {
            // Restores the hidden leading 1 of a normal double.
            mantissa |= 1L << 52;
        }
        // 1075 is the bias 1023 plus the 52 fraction bits, so the value is mantissa * 2^exponent.
        // For 6.0: biased exponent 1025, mantissa 3 * 2^51, exponent -50. The loop below shifts
        // out 51 zeros, leaving mantissa 3 and exponent 1.
        exponent = e - 1075;
        // Only zero gets here with mantissa 0. Setting exponent 0 keeps its form unique and stops
        // the loop below from running forever.
        if (mantissa == 0) {
            exponent = 0;
            return;
        }
        // Strips trailing zero bits so the mantissa is odd, which gives every value exactly one
        // form.
        while ((mantissa & 1) == 0) {
            mantissa >>= 1;
            exponent++;
        }
    }

    /**
     * Copies the three fields; no normalization is needed because n is already in stored form.
     */
    public void set(Number n) {
        sign = n.sign;
        exponent = n.exponent;
        mantissa = n.mantissa;
    }

    public void set(int n) {
        fromDouble(n);
    }

    public void add(Number n) {
        fromDouble(toDouble() + n.toDouble());
    }

    public void subtract(Number n) {
        fromDouble(toDouble() - n.toDouble());
    }

    public void multiply(Number n) {
        fromDouble(toDouble() * n.toDouble());
    }

    public void divide(Number n) {
        fromDouble(toDouble() / n.toDouble());
    }

    /**
     * Follows Math.pow, so a negative base with a fractional power is undefined; (-8)^(1/3) gives
     * NaN.
     */
    public void pow(Number n) {
        fromDouble(Math.pow(toDouble(), n.toDouble()));
    }

    public void add(int n) {
        fromDouble(toDouble() + n);
    }

    public void subtract(int n) {
        fromDouble(toDouble() - n);
    }

    public void multiply(int n) {
        fromDouble(toDouble() * n);
    }

    public void divide(int n) {
        // The division is done in double, so dividing by 0 gives an infinity or undefined, not an
        // ArithmeticException.
        fromDouble(toDouble() / n);
    }

    /** This becomes n divided by this. */
    public void reverseDivide(Number n) {
        // The operand order is the reverse of divide: with this = 4 and n = 2 the result is 0.5.
        fromDouble(n.toDouble() / toDouble());
    }

    public void negate() {
        fromDouble(-toDouble());
    }

    public void abs() {
        fromDouble(Math.abs(toDouble()));
    }

    public void sqrt() {
        fromDouble(Math.sqrt(toDouble()));
    }

    public void log10() {
        fromDouble(Math.log10(toDouble()));
    }

    public void log2() {
        // The natural log divided by ln 2: undefined below 0 and -Infinity at 0.
        fromDouble(Math.log(toDouble()) / Math.log(2));
    }

    public void ln() {
        fromDouble(Math.log(toDouble()));
    }

    public void sin() {
        fromDouble(Math.sin(toDouble()));
    }

    public void cos() {
        fromDouble(Math.cos(toDouble()));
    }

    public void tan() {
        fromDouble(Math.tan(toDouble()));
    }

    public void asin() {
        fromDouble(Math.asin(toDouble()));
    }

    public void acos() {
        fromDouble(Math.acos(toDouble()));
    }

    public void atan() {
        fromDouble(Math.atan(toDouble()));
    }

    public void sinh() {
        fromDouble(Math.sinh(toDouble()));
    }

    public void cosh() {
        fromDouble(Math.cosh(toDouble()));
    }

    public void tanh() {
        fromDouble(Math.tanh(toDouble()));
    }

    public void asinh() {
        double d = toDouble();
        // Computes ln(d + sqrt(d^2 + 1)).
        fromDouble(Math.log(d + Math.sqrt(d * d + 1)));
    }

    public void acosh() {
        double d = toDouble();
        // Undefined below 1: either the square root's argument is negative or the log's argument
        // is.
        fromDouble(Math.log(d + Math.sqrt(d * d - 1)));
    }

    public void atanh() {
        double d = toDouble();
        // At d = 1 the quotient is infinite, giving Infinity; at d = -1 it is 0, giving -Infinity.
        // Beyond ±1 the log's argument is negative and the result is undefined.
        fromDouble(0.5 * Math.log((1 + d) / (1 - d)));
    }

    /** n! for whole n >= 0, gamma(x + 1) for other x, undefined for negative whole numbers. */
    public void factorial() {
        double d = toDouble();
        // Whole values, zero and negatives included, take the product loop. Fractions take gamma,
        // and so do infinities and undefined, because SPECIAL is not an integer exponent.
        if (isInteger()) {
            // Starting from NaN keeps every negative whole number undefined, since the loop never
            // runs for d < 2.
            double f = isNegative() ? Double.NaN : 1;
            // Stops once the product overflows, so huge inputs do not loop all the way to d; 171!
            // is already Infinity. For 5 the loop multiplies 2·3·4·5 = 120.
            for (int i = 2; i <= d && f < Double.POSITIVE_INFINITY; i++) {
                f *= i;
            }
            fromDouble(f);
        } else {
            // For example, 0.5 becomes gamma(1.5) = sqrt(pi)/2, about 0.886.
            fromDouble(gamma(d + 1));
        }
    }

    /** Lanczos approximation (g = 7), with the reflection formula below 1/2. */
    private static double gamma(double x) {
        // The reflection gamma(x) = pi / (sin(pi x) gamma(1 - x)) maps x below 1/2 to 1 - x, where
        // the series is used.
        if (x < 0.5) {
            return Math.PI / (Math.sin(Math.PI * x) * gamma(1 - x));
        }
        // Lanczos coefficients for g = 7, nine terms.
        final double[] c = {0.99999999999980993, 676.5203681218851, -1259.1392167224028,
            771.32342877765313, -176.61502916214059, 12.507343278686905,
            -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7};
        // The series is written in terms of x - 1, so the argument is shifted first.
        x -= 1;
        double a = c[0];
        // t = x + g + 1/2.
        double t = x + 7.5;
        for (int i = 1; i < c.length; i++) {
            a += c[i] / (x + i);
        }
        return Math.sqrt(2 * Math.PI) * Math.pow(t, x + 0.5) * Math.exp(-t) * a;
    }

    public boolean isNegative() {
        return sign == 1;
    }

    public boolean isInteger() {
        // With an odd mantissa, a negative exponent always means a fraction. Infinite and
        // undefined values are excluded.
        return exponent >= 0 && exponent != SPECIAL;
    }

    public boolean isOdd() {
        // With an odd mantissa, exponent 0 means an odd whole number. Even whole numbers have a
        // positive exponent, and the mantissa test excludes zero.
        return exponent == 0 && mantissa != 0;
    }

    public boolean isUndefined() {
        return exponent == SPECIAL && mantissa == 0;
    }

    public boolean isInfinite() {
        return exponent == SPECIAL && mantissa != 0;
    }

    /** The whole part. */
    public int toInt() {
        // The Java cast drops the fraction toward zero, maps undefined to 0, and clamps infinities
        // and large values to the int range.
        return (int) toDouble();
    }

    /**
     * Whole values without a point, others to at most 15 significant digits,
     * in exponent form from 1E15 up and under 1E-6.
     */
    public String toString() {
        // Works on the magnitude; the sign is added as text.
        double a = Math.abs(toDouble());
        String minus = sign == 1 ? "-" : "";
        if (a != a) {
            return "NaN";
        }
        if (isInfinite()) {
            return minus + "Infinity";
        }
        // Whole values below 1E15 are printed through a long, e.g. 100000000000000 for 10^14.
        if (a < 1e15 && a == Math.floor(a)) {
            return minus + (long) a;
        }
        // Decimal exponent of the leading digit; the check below lowers it when log10 rounds up
        // just under a power of ten.
        int e = (int) Math.floor(Math.log10(a));
        if (a < Math.pow(10, e)) {
            e--;
        }
        // Scales so the leading digit lands in the 15th place: 3.5 has e = 0, shift 14, digits
        // 350000000000000.
        int shift = 14 - e;
        // The power is applied in two halves so 10^shift cannot overflow for subnormals, where
        // shift nears 338. Java integer division truncates, so shift = -1 gives 10^0 times 10^-1.
        long digits = Math.round(a * Math.pow(10, shift / 2) * Math.pow(10, shift - shift / 2));
        // Rounding can carry into a 16th digit, e.g. 999999999999999.5 becomes 1000000000000000;
        // one digit is dropped and the exponent raised.
        if (digits >= 1000000000000000L) {
            digits = (digits + 5) / 10;
            e++;
        }
        String text = String.valueOf(digits);
        int end = text.length();
        // Trims trailing zeros but keeps at least one digit: 300000000000000 becomes 3.
        while (end > 1 && text.charAt(end - 1) == '0') {
            end--;
        }
        text = text.substring(0, end);
        StringBuffer out = new StringBuffer(minus);
        // Exponent form from 1E15 up and below 1E-6: for 1.5E-7, text "15" prints as 1, then .5,
        // then E-7.
        if (e >= 15 || e < -6) {
            out.append(text.charAt(0));
            if (end > 1) {
                out.append('.').append(text.substring(1));
            }
            out.append('E').append(e);
        } else if (e >= 0) {
            // Pads when rounding left fewer digits than the whole part needs: 100.00000000000001
            // rounds to "1" with e = 2 and prints as 100.
            while (text.length() <= e) {
                text += "0";
            }
            out.append(text.substring(0, e + 1));
            if (text.length() > e + 1) {
                out.append('.').append(text.substring(e + 1));
            }
        } else {
            // Writes "0." and then -e - 1 zeros before the digits: e = -6 gives 0.00000 then 1.
            out.append("0.");
            for (int i = -1; i > e; i--) {
                out.append('0');
            }
            out.append(text);
        }
        return out.toString();
    }
}
