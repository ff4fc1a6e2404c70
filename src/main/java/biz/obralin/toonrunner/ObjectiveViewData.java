/*
 * A mutable row model. The description is fixed, while update replaces label, completed and
 * finished together as the count-up advances. completed starts false and is set only by update.
 */
package biz.obralin.toonrunner;

/**
 * One row of the results objectives: its description, its progress label, whether its goal is met,
 * and whether its count-up is finished.
 */
public class ObjectiveViewData {
    final String description;
    String label;
    boolean completed;
    private boolean finished;

    public ObjectiveViewData(String description, String label, boolean finished) {
        this.description = description;
        this.label = label;
        this.finished = finished;
    }

    public void update(String label, boolean completed, boolean finished) {
        this.label = label;
        this.completed = completed;
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }
}
