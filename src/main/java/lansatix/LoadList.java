/*
 * Runs the working-directory scan on a background thread as a SwingWorker. The file manager gets
 * this worker, so it can report a total through setMax and a count through displayProgress.
 * Percentages reach the progress bar through the worker's progress property. When the scan ends,
 * the file table is refreshed on the event thread and done closes the bar.
 */
package lansatix;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class LoadList extends SwingWorker<Void, Void> {
    ProgressBar bar;
    UserInterface ui;
    FileManager fileman;
    int num = -1;
    int prog = 0;
    
    public LoadList(UserInterface _ui, FileManager _fileman, ProgressBar _bar) {
        bar = _bar;
        fileman = _fileman;
        ui = _ui;
    }
            
    @Override
    public Void doInBackground() {        
        addPropertyChangeListener(bar);
        ui.addImportMessage("... ", false);
        fileman.readWorkingDirectory(this);
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ui.refreshFileTable();
            }
        });
        ui.addImportMessage("done!", true);
        return null;
    }

    /**
     * Does nothing until setMax has given a positive total, which also avoids dividing by zero.
     * For example, 30 of 120 files sets the progress to 25.
     */
    public void displayProgress(int no) {
        if (num <= 0) {
            return;
        }
        double p = no * 100.0 / num;
        prog = (int)p;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setProgress(prog);
            }
        });
    }
    
    public void setMax(int _num) {
        num = _num;
    }
    
    @Override
    public void done() {
        bar.close();
    }
}
