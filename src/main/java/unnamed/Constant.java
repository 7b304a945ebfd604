package unnamed;

public final class Constant implements Expression {

    /* This implementation is not suitable for use with multithreading:
     * >=2 threads working with two different equation XY's will
     * interfere with each other.
     * Limit the number of threads to 1 and all is well.
     */
    private static Constant X=new Constant(Number.ZERO),
                            Y=new Constant(Number.ZERO);
    /**
     * Trees hold X and Y themselves, so setX/setY retarget every parsed tree; null leaves the old
     * value.
     */
    private Number value;

    public static Constant getX(){
        return X;
    }
    public static void setX(Number n){
        if(n!=null) X.value = n;
    }
    public static Constant getY(){
        return Y;
    }
    public static void setY(Number n){
        if(n!=null) Y.value = n;
    }
    public Constant(Number n){
        value = n;
    }
    public final Number evaluate(){
        // A new Number per call: UnaryOp mutates what it gets.
        return new Number(value);
    }
}
