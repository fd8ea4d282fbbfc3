/*
 * Tests StateTransitionMachine through a caller-supplied IState that maps enum constants to table
 * indexes. TABLE[from][to] being 1 allows a move. The machine starts at the state mapped to index
 * 0, and a refused move throws IllegalStateException while leaving the state unchanged.
 */
package tenx.common.utils.stm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StateTransitionMachineTest {

	// Declared out of the order of the table's indexes, as a caller may do.
	enum Job { DONE, NEW, RUNNING }

	// The caller's mapping: NEW is 0, RUNNING 1, DONE 2.
	static class JobState implements IState<Job> {
		private static final Job[] BY_INDEX = { Job.NEW, Job.RUNNING, Job.DONE };

		public int value(Job t) {
			// indexOf would give -1 for a constant missing from BY_INDEX; all three are present.
			return java.util.Arrays.asList(BY_INDEX).indexOf(t);
		}

		public Job state(int v) {
			return BY_INDEX[v];
		}

		public String name(int v) {
			return BY_INDEX[v].name();
		}
	}

	// NEW -> RUNNING -> DONE, RUNNING -> RUNNING allowed
	private static final int[][] TABLE = { { 0, 1, 0 }, { 0, 1, 1 }, { 0, 0, 0 } };

	@Test
	public void followsTheCallersMappingThroughAllowedMoves() {
		StateTransitionMachine<Job> stm = new StateTransitionMachine<>(TABLE, new JobState());
		// The start is NEW, index 0 in JobState, even though DONE has ordinal 0 in the enum.
		assertEquals(Job.NEW, stm.currentState());
		assertTrue(stm.isValidTransition(Job.RUNNING));
		assertFalse(stm.isValidTransition(Job.DONE));

		stm.transitionTo(Job.RUNNING);
		assertEquals(Job.RUNNING, stm.currentState());
		stm.transitionTo(Job.RUNNING);
		stm.transitionTo(Job.DONE);
		assertEquals(Job.DONE, stm.currentState());
	}

	@Test
	public void forbiddenMoveThrowsNamingBothStates() {
		StateTransitionMachine<Job> stm = new StateTransitionMachine<>(TABLE, new JobState());
		try {
			stm.transitionTo(Job.DONE);
			fail("NEW -> DONE is not in the table");
		} catch (IllegalStateException e) {
			// The message uses the mapped names of both indexes, here 0 and 2.
			assertEquals("Cannot move from NEW to DONE", e.getMessage());
		}
		assertEquals(Job.NEW, stm.currentState());
	}

	@Test
	public void stateBeyondTheTableIsRefused() {
		// This 2x2 table has no index 2, so DONE is refused by the check and by transitionTo,
		// which throws IllegalStateException rather than an array index error.
		int[][] small = { { 0, 1 }, { 1, 0 } };
		StateTransitionMachine<Job> stm = new StateTransitionMachine<>(small, new JobState());
		assertFalse(stm.isValidTransition(Job.DONE));
		try {
			stm.transitionTo(Job.DONE);
			fail("DONE has no column");
		} catch (IllegalStateException expected) {
		}
	}
}
