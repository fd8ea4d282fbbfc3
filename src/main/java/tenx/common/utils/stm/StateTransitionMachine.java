/*
 * Tracks one current state as an int index and moves it only along edges of an adjacency table,
 * where transitions[from][to] equal to 1 marks an allowed move. IState converts enum values to
 * indexes and back. isValidTransition only queries, transitionTo moves or throws, and every public
 * method synchronizes on the machine.
 */
package tenx.common.utils.stm;

import tenx.common.utils.Snippets;

public class StateTransitionMachine<T extends Enum<T>> {
    //------------------------------------------------------------------------------------
    private int _current;
    private IState<T> _state;
    private int[][]   _transitions;
    //------------------------------------------------------------------------------------
    public StateTransitionMachine(int[][] transitions, IState<T> state){
        Snippets.ThrowIfNull(transitions, "transitions cannot be null or empty!!");
        _transitions =  transitions;
        Snippets.ThrowIfNull(state, "state cannot be null or empty!!!");
        _state =        state;
        // Every machine starts in the state whose index is 0.
        _current =      0;
    }
    //------------------------------------------------------------------------------------
    public synchronized boolean isValidTransition(T t){
        boolean valid = false;
        // Only the column is bounds-checked, so an index past the row's length counts as invalid.
        // With {{0,1},{1,0}} and current 0, index 1 is valid and index 0 is not.
        if(_state.value(t) < _transitions[_current].length){
            if(_transitions[_current][_state.value(t)] == 1){ valid =  true; }
        }
        return valid;
    }
    //------------------------------------------------------------------------------------
    public synchronized void    transitionTo(T t){
        // Checking and moving inside one synchronized call keeps them atomic, which a separate
        // isValidTransition call beforehand does not.
        if(_state.value(t) < _transitions[_current].length){
            if(_transitions[_current][_state.value(t)] == 1){ _current = _state.value(t); }
            else                                           { throwInvalidTransition(t); }
        }
        else { throwInvalidTransition(t); }
    }
    //------------------------------------------------------------------------------------
    public synchronized T   currentState(){
        return _state.state(_current);
    }
    //------------------------------------------------------------------------------------
    public synchronized void throwInvalidTransition(T t){
        // Always throws IllegalStateException naming the current and requested states.
        throw new IllegalStateException("Cannot move from "+_state.name(_current)+" to "+t.name());
    }
    //------------------------------------------------------------------------------------
}
