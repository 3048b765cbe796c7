package evvavik.hospital;

import android.content.Context;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ui.delete.DeleteTask;

/**
 * Deletes the rows ticked in the history list that the hospital product shows, as DeleteTask
 * does, for the activity that it is built with.
 */
public class DeleteDccTask extends DeleteTask {
    private final EvvaVikActivity activity;

    public DeleteDccTask(EvvaVikActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Context... params) {
        return super.doInBackground(activity);
    }
}
