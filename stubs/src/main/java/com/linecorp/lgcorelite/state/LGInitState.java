// Stand-in for LINE Game SDK LGCoreLite (com.linecorp.lgcorelite.state.LGInitState).
package com.linecorp.lgcorelite.state;

public enum LGInitState {
    UNKNOWN,
    SUCCESS
}
