/*
 * Event object that carries an AlarmDataModel which has been loaded; it only stores the model.
 */
package ransomware.defender.events;

import ransomware.defender.model.AlarmDataModel;

public class AlarmLoadedEvent {

    private AlarmDataModel model;

    public AlarmLoadedEvent(AlarmDataModel model) {
        this.model = model;
    }
}
