/*
 * Holds one lesson's id, name, step count, rate, lock and order exactly as passed to the
 * constructor, plus an index that is set separately through setIndex.
 */
package h2d.drawteam;

public class Lesson {

    private int id;
    private String name;
    private int steps;
    /**
     * The constructor does not set this field, so it reads 0 until setIndex is called.
     */
    private int index;
    private int rate;
    private int lock;
    private int order;
    public Lesson( int id, String name, int steps, int rate, int lock, int order ) {
        this.id = id;
        this.name = name;
        this.steps = steps;
        this.rate = rate;
        this.lock = lock;
        this.order = order;
    }
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public int getSteps() {
        return steps;
    }
    public int getRate() {
        return rate;
    }
    public int getLock() {
        return lock;
    }
    public int getOrder(){
        return order;
    }
    public int getIndex(){
        return index;
    }
    public void setIndex( int ind ){
        index = ind;
    }
}
