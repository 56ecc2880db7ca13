// Stand-in for the diagram mod's view settings: yaw and pitch in degrees.
package dev.simulated_team.simulated.content.entities.diagram;

public class DiagramConfig {
    private double yaw;
    private double pitch;

    public double yaw() {
        return yaw;
    }

    public double pitch() {
        return pitch;
    }

    public void setYaw(double yaw) {
        this.yaw = yaw;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }
}
