//****************************************************************************************

public abstract class BaseCanvas {
	/**
	 * Runs one frame: the current state's update handler first, then any pending switch, so the
	 * new state's entry handler runs before that state's first update on the next call.
	 */
	public void update() {
		// updatesBlocked skips only the update handler; a pending switch below is still applied.
		if (!GameScreen.updatesBlocked)
			dispatchUpdate();
		// Flag 42 marks a pending switch. Only this method clears it, so several change calls in
		// one frame collapse to the last nextState.
		if (GameScreen.isFlagSet(42)) {
			previousState = state;
			state = nextState;
			// state already holds the new value here, so dispatchEnter picks the new state's
			// handler, and previousState tells it where it came from.
			if (runEntry) {
				dispatchEnter();
			}
			GameScreen.clearFlag(42);
		}
	}

//****************************************************************************************

	public final void changeStateWithEntry(byte newState) {
		// Schedules a switch to newState, with its entry handler, for the end of the next update
		// call. Flag 42 is set between saveFlags and restoreFlags(0), in that order.
		nextState = newState;
		runEntry = true;
		active = true;
		GameScreen.saveFlags();
		GameScreen.setFlag(42);
		GameScreen.restoreFlags(0);
	}

	public final void changeStateSilently(byte newState) {
		// Like changeStateWithEntry but with runEntry false, so the new state starts straight in
		// its update handler.
		nextState = newState;
		runEntry = false;
		active = true;
		GameScreen.saveFlags();
		GameScreen.setFlag(42);
		GameScreen.restoreFlags(0);
	}

//****************************************************************************************

	public BaseCanvas() {
		// With nextState = 1 and runEntry = true, the first update call runs nothing for state 0,
		// then switches to state 1 and calls enterState1.
		GameScreen.setFlag(42);
	}

//****************************************************************************************

	public byte state = 0;
	/**
	 * Value of state before the last switch; unset until the first one.
	 */
	public byte previousState;
	/**
	 * Target of the pending switch, read by update only while flag 42 is set.
	 */
	public byte nextState = 1;
	/**
	 * Decides whether the pending switch calls an entry handler; each change method overwrites it.
	 */
	public boolean runEntry = true;
	public boolean active = true;

//****************************************************************************************

	private final void dispatchEnter() {
		// State 6 has a case with no handler, state 20 has no case, and values outside 1 to 30
		// match nothing, so switching into any of these calls no entry handler.
		switch (state) {
		case 1:
			enterState1();
			break;
		case 2:
			enterState2();
			break;
		case 3:
			enterState3();
			break;
		case 4:
			enterState4();
			break;
		case 5:
			enterState5();
			break;
		case 6:
			break;

		case 7:
			enterState7();
			break;
		case 8:
			enterState8();
			break;
		case 9:
			enterState9();
			break;
		case 10:
			enterState10();
			break;
		case 11:
			enterState11();
			break;
		case 12:
			enterState12();
			break;
		case 13:
			enterState13();
			break;
		case 14:
			enterState14();
			break;
		case 15:
			enterState15();
			break;
		case 16:
			enterState16();
			break;
		case 17:
			enterState17();
			break;
		case 18:
			enterState18();
			break;
		case 19:
			enterState19();
			break;
		case 21:
			enterState21();
			break;
		case 22:
			enterState22();
			break;
		case 23:
			enterState23();
			break;
		case 24:
			enterState24();
			break;
		case 25:
			enterState25();
			break;
		case 26:
			enterState26();
			break;
		case 27:
			enterState27();
			break;
		case 28:
			enterState28();
			break;
		case 29:
			enterState29();
			break;
		case 30:
			enterState30();
			break;
		}
	}

//****************************************************************************************

	private final void dispatchUpdate() {
		// Same cases as dispatchEnter plus state 20; state 6 and values outside 1 to 30, including
		// the initial 0, do nothing.
		switch (state) {
		case 1:
			updateState1();
			break;
		case 2:
			updateState2();
			break;
		case 3:
			updateState3();
			break;
		case 4:
			updateState4();
			break;
		case 5:
			updateState5();
			break;
		case 6:
			break;

		case 7:
			updateState7();
			break;
		case 8:
			updateState8();
			break;
		case 9:
			updateState9();
			break;
		case 10:
			updateState10();
			break;
		case 11:
			updateState11();
			break;
		case 12:
			updateState12();
			break;
		case 13:
			updateState13();
			break;
		case 14:
			updateState14();
			break;
		case 15:
			updateState15();
			break;
		case 16:
			updateState16();
			break;
		case 17:
			updateState17();
			break;
		case 18:
			updateState18();
			break;
		case 19:
			updateState19();
			break;
		case 20:
			updateState20();
			break;
		case 21:
			updateState21();
			break;
		case 22:
			updateState22();
			break;
		case 23:
			updateState23();
			break;
		case 24:
			updateState24();
			break;
		case 25:
			updateState25();
			break;
		case 26:
			updateState26();
			break;
		case 27:
			updateState27();
			break;
		case 28:
			updateState28();
			break;
		case 29:
			updateState29();
			break;
		case 30:
			updateState30();
			break;
		}
	}

//****************************************************************************************

	public abstract void enterState1();

	/**
	 * Each entry hook is called once per switch into its state, and only when runEntry was true.
	 */
	public abstract void enterState2();

	public abstract void enterState3();

	public abstract void enterState4();

	public abstract void enterState5();

	public abstract void enterState7();

	public abstract void enterState8();

	public abstract void enterState9();

	public abstract void enterState10();

	public abstract void enterState11();

	public abstract void enterState12();

	public abstract void enterState13();

	public abstract void enterState14();

	public abstract void enterState15();

	public abstract void enterState16();

	public abstract void enterState17();

	public abstract void enterState18();

	public abstract void enterState19();

	public abstract void enterState21();

	public abstract void enterState22();

	public abstract void enterState23();

	public abstract void enterState24();

	public abstract void enterState25();

	public abstract void enterState26();

	public abstract void enterState27();

	public abstract void enterState28();

	public abstract void enterState29();

	public abstract void enterState30();

//****************************************************************************************

	public abstract void updateState1();

	/**
	 * Each update hook runs once per update call while its state is current and updatesBlocked is
	 * false.
	 */
	public abstract void updateState2();

	public abstract void updateState3();

	public abstract void updateState4();

	public abstract void updateState5();

	public abstract void updateState7();

	public abstract void updateState8();

	public abstract void updateState9();

	public abstract void updateState10();

	public abstract void updateState11();

	public abstract void updateState12();

	public abstract void updateState13();

	public abstract void updateState14();

	public abstract void updateState15();

	public abstract void updateState16();

	public abstract void updateState17();

	public abstract void updateState18();

	public abstract void updateState19();

	public abstract void updateState20();

	public abstract void updateState21();

	public abstract void updateState22();

	public abstract void updateState23();

	public abstract void updateState24();

	public abstract void updateState25();

	public abstract void updateState26();

	public abstract void updateState27();

	public abstract void updateState28();

	public abstract void updateState29();

	public abstract void updateState30();

//****************************************************************************************

}
