/**
 * A gunboat (record type 9, ship.png) that sails down the screen from x, its top y pixels above
 * the screen's top edge, and fires at the player.
 */
public class Ship extends Enemy {

    public Ship() {
        super(-1, 0);
    }

    public void spawn(int type, int x, int y, int stage) {
        this.stage = stage;
        setType(type);
        spawn(type, 0, 9, x, -y - height);
    }
}
