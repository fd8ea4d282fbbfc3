package tenx.common.utils.stm;

/***
 * Interface to map State Enumeration to int[].
 * by using this we can get the indexes for State.
 */
public interface IState<T extends Enum<T>> {
    /***
     * Returns the index value of the State argument passed.
     * @param t  is State.
     * @return   the index of State
     */
    int value(T t);
    /***
     * Returns the State, Represented by integer value 'v'.
     * @param v  - value of T
     * @return   returns the T.
     */
    T   state(int v);
    /***
     * Returns the name represented by 'v' value for debugging purpose.
     * @param v  - value of T.
     * @return   returns the name of enumeration.
     */
    String  name(int v);
}
