/*
 * Keeps a stack of FileModel entries together with a list of selected ones, both handed in through
 * the constructor.
 */
package ransomware.defender.model;

import java.util.List;
import java.util.Stack;

public class FileTreeDataModel
{
    private List<FileModel> selectedModels;
    /**
     * Volatile, with a synchronized getter that returns the stack itself, so callers share one
     * object. The no-argument constructor leaves it null.
     */
    private volatile Stack<FileModel> modelStack;

    public FileTreeDataModel()
    {
    }

    public synchronized Stack<FileModel> getModelStack() {
        return this.modelStack;
    }

    public List<FileModel> getSelectedModels()
    {
        return selectedModels;
    }

    public void setSelectedModels(List<FileModel> selectedModels)
    {
        this.selectedModels = selectedModels;
    }

    public FileTreeDataModel(Stack<FileModel> modelStack, List<FileModel> selectedModels)
    {
        this.modelStack = modelStack;
        this.selectedModels = selectedModels;
    }
}
