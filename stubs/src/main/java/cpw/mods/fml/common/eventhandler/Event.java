// Stand-in for FML 1.7.10 (cpw.mods.fml.common.eventhandler.Event): the base of posted events, cancelable.
package cpw.mods.fml.common.eventhandler;

public class Event {
    private boolean canceled;

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) { canceled = cancel; }
}
