package iaik.tsa.connections;

import iaik.tsa.TsaHook;
import iaik.tsa.TsaHookUp;

import java.io.IOException;

public abstract class TsaServerConnection implements TsaHookUp {

    protected TsaHook hook_ = null;

    /**
     * A TsaHook implementation can be set via the method setHook()
     */

    public void setHook(TsaHook hook) throws IllegalArgumentException {
        // instanceof is false for null, so null is rejected here and detaching has to go through
        // removeHook.
        if (hook instanceof TsaHook) {
            this.hook_ = hook;
        }
        else {
            throw new IllegalArgumentException("Use removeHook to detach the hook");
        }
    }

    /**
     * The existing TsaHook implementation can be removed via the method removeHook() Notice that an argument has to be
     * passed although the argument is not used.
     */

    public void removeHook(TsaHook hook) throws IllegalArgumentException {
        // Only the current field is checked and the argument is ignored, so removing when no hook
        // is attached (e.g. twice in a row) throws.
        if (this.hook_ instanceof TsaHook) {
            this.hook_ = null;
        }
        else {
            throw new IllegalArgumentException("Cannot remove hook");
        }
    }

    /**
     * This method is executed in the specific client server scenario. The strategy is defined in the sub classes.
     * 
     * @throws IOException
     */

    public abstract void receiveAndSendData() throws java.io.IOException;

}
