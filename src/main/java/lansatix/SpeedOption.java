/*
 * Holds an id, speed and name; toString gives the speed, then the name in brackets, for example
 * "50 [slow]".
 */
package lansatix;

public class SpeedOption {
    public int id;
    public int speed;
    public String name;
    
    SpeedOption(int optionId, int optionSpeed, String optionName) {
        id = optionId;
        speed = optionSpeed;
        name = optionName;
    }
    
    public String toString() {
        return "" + speed + " [" + name + "]";
    }
}
