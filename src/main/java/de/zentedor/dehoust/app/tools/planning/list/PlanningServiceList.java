/*
 * Pipeline stage that supplies the fixed list of planning-tool entries. The framework asks
 * buildRequest for a job and compute for a result, and gets this same object back both times, so
 * no work happens on the worker thread. The entries are built only when buildItems is called.
 */
package de.zentedor.dehoust.app.tools.planning.list;

import app.util.ListenerThread;
import app.load.pipeline.ValueStage;
import app.article.AppContext;
import app.task.Producer;
import app.fragment.threaded.Interruptible;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.routing.ListProvider;
import de.zentedor.dehoust.app.routing.ProviderFactory;
import de.zentedor.dehoust.app.routing.Wrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is its own producer and its own result. buildRequest and compute both return this.
 */
public final class PlanningServiceList extends ValueStage<Interruptible, ListProvider>
                                    implements ListProvider, ProviderFactory  {

    @Override
    public final Producer.ProducerJob<? super ListenerThread, ? extends ListProvider> buildRequest(AppContext param) {
        return this;
    }
    
    @Override
    public final List<? extends Wrapper> buildItems(Interruptible signal, AppContext ctx) {
        // Builds a fresh list on every call and ignores both the signal and the context. The order
        // is: an info text header, rainwater, greywater, tank design, separation station and
        // buffer tank. Each routed entry pairs a title with a URL config string and an icon.
        final List<Wrapper> resultData = new ArrayList<Wrapper>();
        resultData.add(new Wrapper.ResIdHolder(R.string.infoTextPlanungshilfen));
        resultData.add(new PlanningServiceItem(R.string.planning_service_rainwater,
                R.string.config_dehoust_string_url_planungshilfe_regenwasser,
                R.drawable.ico_tools_steuerungen_und_pumpen));
        resultData.add(new PlanningServiceItem(R.string.planning_service_greywater,
                R.string.config_dehoust_string_url_planungshilfe_grauwasser,
                R.drawable.ico_tools_gwa_2000));
        // Unlike the routed entries, this one opens the tank-design sub-page directly.
        resultData.add(new TankDesignItem());
        resultData.add(new PlanningServiceItem(R.string.planning_service_station,
                R.string.config_dehoust_string_url_planungshilfe_trennstation,
                R.drawable.ico_tools_sicherheitstrennstation));
        resultData.add(new PlanningServiceItem(R.string.planning_service_buffer,
                R.string.config_dehoust_string_url_planungshilfe_pufferspeicher,
                R.drawable.ico_tools_pufferspeichertanks));
        return resultData;
    }
    
    @Override
    protected final ListProvider compute(Interruptible s) {
        return this;
    }

}
