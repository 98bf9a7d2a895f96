/*
 * Shows a Swing ProgressMonitor ranging from 0 to 100 and listens for a worker's progress property
 * events, updating the monitor's value and note. When the user has cancelled the monitor, an
 * attached ImportFileThread is told through cancelPressed.
 */
package lansatix;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

public class ProgressBar extends JPanel implements PropertyChangeListener {
    private ProgressMonitor progressMonitor;
    private ImportFileThread ft = null;
    private SwingWorker<Void, Void> sw = null;
    
    public ProgressBar() {
        super(new BorderLayout());
        
        progressMonitor = new ProgressMonitor(this, "", "", 0, 100);
        progressMonitor.setProgress(0);
    }
    
    /**
     * Only "progress" events count. A new value of 40 sets the monitor to 40 and the note to
     * "Complete 40%.". Cancellation is checked only when such an event arrives.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("progress")) {
            int progress = (Integer) evt.getNewValue();
            progressMonitor.setProgress(progress);
            String message =
                    String.format("Complete %d%%.\n", progress);
            progressMonitor.setNote(message);
            if (progressMonitor.isCanceled()) {
                if (ft != null) {
                    ft.cancelPressed();
                }
            }
        }
    }

    void setImportFileThread(ImportFileThread _ft) {
        ft = _ft;
    }
    
    void setWorker(SwingWorker<Void, Void> _sw) {
        sw = _sw;
    }
    
    void close() {
        progressMonitor.close();
    }
}
