package evvavik.stub.audio;

/**
 * Stand-in for the KI ear and forehead thermometer on the headset port, a device that cannot be
 * had here. It hears the app and answers it on the lines as Kd2206StandIn does; the measure
 * command KI_OFFSET {0x4F, offset °C×10} is answered with the temperature it is given, plus that
 * offset, as {0x49, °C×10 high, low, 0}.
 */
public class KiStandIn extends Kd2206StandIn {
    private final int celsius10;

    public KiStandIn(int celsius10) {
        this.celsius10 = celsius10;
    }

    @Override
    protected void answer(int[] command) {
        if (command[0] == 0x4F && command.length > 1) {
            int t = celsius10 + command[1];
            say(0x49, t >> 8, t & 0xff, 0);
        }
    }
}
