/*
 * Runs an inner job, then passes its output together with a fixed context object to a ContextTask
 * that yields the final result. On reset, the context object is handed to the task if that task is
 * a ContextCallback, and the inner job is then cancelled through the parent reset.
 */
package app.load.pipeline;

import app.fragment.threaded.Interruptible;

import de.zentedor.tools.ui.fragment.DialogDelegate;

public class ConfiguredStage<CallerType extends Interruptible, Input, WrappedOutput, Output, GenericData> extends ReaderBackedStage<CallerType, Input, WrappedOutput, Output> {
    private ContextTask<? super CallerType, ? super WrappedOutput, ? extends Output, ? super GenericData> stage;
    private GenericData desc;

    public ConfiguredStage(Job<? super CallerType, ? super Input, ? extends WrappedOutput> stage2,
                           ContextTask<? super CallerType, ? super WrappedOutput, ? extends Output, ? super GenericData> stage,
                           GenericData desc) {
        super(stage2);
        this.stage = stage;
        this.desc = desc;
    }

    private final static <GenericData> void finishWith(ContextTask<?, ?, ?, ? super GenericData> root, GenericData desc) {
        // Only ContextCallback tasks are given the context. Other tasks receive nothing at
        // teardown.
        if(root instanceof ContextTask.ContextCallback) {
            ContextTask.ContextCallback callback = (ContextTask.ContextCallback) root;
            callback.accept(desc);
        }
    }
    @Override
    protected final void reset() {
        ContextTask<? super CallerType, ? super WrappedOutput, ? extends Output, ? super GenericData> stage = this.stage;
        GenericData desc = this.desc;
        this.stage = null;
        this.desc = null;
        // The fields are cleared first, so a second reset cannot deliver the context twice.
        if(stage != null && desc != null)
            finishWith(stage, desc);
        super.reset();
    }

    @Override
    protected final Output transform(CallerType caller, Input input, WrappedOutput sVal) {
        ContextTask<? super CallerType, ? super WrappedOutput, ? extends Output, ? super GenericData> stage = this.stage;
        GenericData desc = this.desc;
        // Both values are null after reset, so calling transform on a torn-down stage fails here
        // rather than inside the task.
        DialogDelegate.requireNonNull(stage);
        DialogDelegate.requireNonNull(desc);
        return stage.run(caller, sVal, desc);
    }
}
