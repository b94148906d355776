/*
 * Event object that carries an AlarmDataModel which has been saved; it only stores the model.
 */
package ransomware.defender.events;

import ransomware.defender.model.AlarmDataModel;

public class AlarmSavedEvent {

    private AlarmDataModel model;

    public AlarmSavedEvent(AlarmDataModel model) {
        this.model = model;
    }
}
