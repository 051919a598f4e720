// Stand-in for FML 1.7.10 (cpw.mods.fml.common.eventhandler.Event): the base of posted events (no handler here
// cancels one).
package cpw.mods.fml.common.eventhandler;

public class Event {
}
