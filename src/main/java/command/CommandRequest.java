package command;

/**
 * A remote command for the vehicle (e.g. "cfl", locate the vehicle) with the owner's PIN.
 */
public class CommandRequest {
    private String vin;
    private String command;
    private String pin;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
