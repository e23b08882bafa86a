package co.dalrizo.util.ids;

import android.content.Context;

import co.dalrizo.util.exception.ServiceInterruptedException;
import co.dalrizo.util.file.ExternalConfigReader;

import java.io.IOException;

/**
 * The unique id kept in the id file that APPADFORCE_ID_DIR and APPADFORCE_ID_FILE name.
 */
public class IdStore {

    public final String uniqueId;

    private IdStore(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Null when no id is stored.
     */
    public static IdStore load(Context context) throws ServiceInterruptedException {
        try {
            String id = new ExternalConfigReader(context).readConfig();
            return id == null ? null : new IdStore(id);
        } catch (IOException e) {
            throw new ServiceInterruptedException("id file unreadable");
        }
    }
}
