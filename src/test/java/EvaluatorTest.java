/*
 * Tests the evaluator end to end. Each case passes key tokens through Phone.tokens to
 * Evaluator.parse, evaluates the result, and compares the text from Number.toString. The MIDlet is
 * started once for the class. angleMode is shared static state, so it goes back to 0 after every
 * test.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Phone;

/** The rules of the Spanish generation's parser and its numbers. */
public class EvaluatorTest {

    static void parse(String[] tokens) throws Exception {
        Evaluator.parse(Phone.tokens(tokens));
    }

    /**
     * Parses, then evaluates the current expression with no variable values.
     */
    static String eval(String... tokens) throws Exception {
        parse(tokens);
        return Evaluator.evaluateCurrent().toString();
    }

    @BeforeClass
    public static void start() {
        Phone.start("IxreTor");
    }

    @After
    public void radians() {
        CalcMode.angleMode = 0;
    }

    @Test
    public void numbersAndFunctions() throws Exception {
        assertEquals("3", eval("1", "+", "2"));
        assertEquals("0.3", eval("0", ".", "1", "+", ".", "2"));
        assertEquals("3.5", eval("7", "/", "2"));
        assertEquals("4", eval("sqrt(", "1", "6", ")"));
        // An unclosed call is accepted, as in cbrt(27 with no ")".
        assertEquals("3", eval("cbrt(", "2", "7"));
        assertEquals("-2", eval("cbrt(", "-", "8"));
        assertEquals("3", eval("log2(", "8"));
        assertEquals("1", eval("ln(", "e"));
        assertEquals("3", eval("log10(", "1", "0", "0", "0"));
        assertEquals("1", eval("exp(", "0"));
        // Halves round up: 2.5 gives 3.
        assertEquals("3", eval("round(", "2", ".", "5"));
        assertEquals("-3", eval("floor(", "-", "2", ".", "5"));
        assertEquals("3", eval("ceil(", "2", ".", "1"));
        // 5! goes through the product loop. fac(0.5) = gamma(1.5) = sqrt(pi)/2 is checked within
        // 1e-14, because the printed text has only 15 significant digits.
        assertEquals("120", eval("fac(", "5"));
        assertEquals(Math.sqrt(Math.PI) / 2, Double.parseDouble(eval("fac(", "0", ".", "5")), 1e-14);
        assertEquals("NaN", eval("fac(", "-", "1"));
        assertEquals("2", eval("abs(", "-", "2"));
        assertEquals("0", eval("sgn(", "0"));
        assertEquals("-1", eval("sgn(", "-", "3"));
        assertEquals("1", eval("sgn(", ".", "5"));
        // LN2 is printed to 15 significant digits.
        assertEquals("0.693147180559945", eval("LN2"));
    }

    @Test
    public void textOfLargeSmallAndUndefinedValues() throws Exception {
        // 10^14 is still printed whole; 10^15 switches to exponent form.
        assertEquals("100000000000000", eval("1", "0", "^", "1", "4"));
        assertEquals("1E15", eval("1", "0", "^", "1", "5"));
        assertEquals("-1.5E-7", eval("-", "1", ".", "5", "/", "1", "0", "^", "7"));
        assertEquals("0.000001", eval("1", "0", "^", "-", "6"));
        assertEquals("Infinity", eval("1", "/", "0"));
        assertEquals("-Infinity", eval("-", "1", "/", "0"));
        assertEquals("NaN", eval("sqrt(", "-", "1"));
        CalcNumber n = new CalcNumber("-1.5E-7");
        // Text written by toString reads back to an equal number.
        assertEquals(n, new CalcNumber(n.toString()));
    }

    @Test
    public void permutationsAndCombinationsAlsoForNegativeN() throws Exception {
        // The expected values follow n(n-1)...(n-k+1) for P, and that product over k! for C, also
        // for negative n: P(-2;3) = (-2)(-3)(-4) = -24 and C(-2;3) = -24/6 = -4.
        assertEquals("20", eval("P(", "5", ";", "2", ")"));
        assertEquals("10", eval("C(", "5", ";", "2", ")"));
        assertEquals("-24", eval("P(", "-", "2", ";", "3"));
        assertEquals("-4", eval("C(", "-", "2", ";", "3"));
        assertEquals("6", eval("P(", "-", "2", ";", "2"));
        assertEquals("3", eval("C(", "-", "2", ";", "2"));
    }

    @Test
    public void precedenceAndGrouping() throws Exception {
        assertEquals("7", eval("1", "+", "2", "*", "3"));
        assertEquals("9", eval("(", "1", "+", "2", ")", "*", "3"));
        assertEquals("3", eval("8", "-", "3", "-", "2"));
        assertEquals("7", eval("8", "-", "3", "+", "2"));
        assertEquals("1", eval("8", "/", "4", "/", "2"));
        // 2^3^2 = 2^9 = 512, so ^ groups from the right.
        assertEquals("512", eval("2", "^", "3", "^", "2"));
        // -2^2 = 4, so the leading minus applies before ^.
        assertEquals("4", eval("-", "2", "^", "2"));
        assertEquals("0.5", eval("2", "^", "-", "1"));
        assertEquals("3", eval("-", "-", "3"));
        // A missing closing bracket at the end is accepted.
        assertEquals("3", eval("(", "1", "+", "2"));
    }

    @Test
    public void implicitProduct() throws Exception {
        assertEquals("6", eval("3", "(", "1", "+", "1", ")"));
        assertEquals("6.28318530717959", eval("2", "PI"));
        // A minus after a number is subtraction, not a product with -1.
        assertEquals("1", eval("2", "-", "1"));
        parse(new String[] {"8", "/", "2", "x"});
        // With x = 2, 8/2x gives 8, so the implicit product is taken after the division: (8/2)·2.
        assertEquals("8", Evaluator.evaluate(new CalcNumber(2)).toString());
    }

    @Test
    public void twoArgumentFunctions() throws Exception {
        assertEquals("2", eval("root(", "8", ";", "3", ")"));
        assertEquals("3", eval("log(", "8", ";", "2", ")"));
    }

    @Test
    public void angleModes() throws Exception {
        assertEquals("0", eval("sin(", "0"));
        CalcMode.angleMode = 1;
        // angleMode 1 reads 90 as a right angle; mode 2 reads 100 as one.
        assertEquals("1", eval("sin(", "9", "0"));
        assertEquals("90", eval("asin(", "1"));
        CalcMode.angleMode = 2;
        assertEquals("1", eval("sin(", "1", "0", "0"));
        assertEquals("100", eval("acos(", "0"));
    }

    @Test
    public void variablesTakeTheOperandsInOrder() throws Exception {
        parse(new String[] {"x", "-", "y"});
        // The first argument is x and the second is y: x - y with 2 and 5 gives -3.
        assertEquals("-3", Evaluator.evaluateBinary(new CalcNumber(2), new CalcNumber(5)).toString());
        assertEquals("3", Evaluator.evaluateBinary(new CalcNumber(5), new CalcNumber(2)).toString());
        parse(new String[] {"x", "^", "2"});
        assertEquals("9", Evaluator.evaluate(new CalcNumber(3)).toString());
        assertEquals("16", Evaluator.evaluate(new CalcNumber(-4)).toString());
        // Evaluating 3 again after -4 still gives 9, so one evaluation does not change the next.
        assertEquals("9", Evaluator.evaluate(new CalcNumber(3)).toString());
    }

    @Test
    public void unfinishedOrUnknownInputIsRefused() throws Exception {
        // parse must throw for each of these: empty input, a lone point, a trailing operator, an
        // equal "1" held in a new String object, and a stray ")".
        String[][] bad = {{}, {"."}, {"1", "+"}, {new String("1")}, {"1", ")", "2"}};
        for (int i = 0; i < bad.length; i++) {
            try {
                parse(bad[i]);
                fail("parsed input " + i);
            } catch (Exception expected) {
            }
        }
    }
}
