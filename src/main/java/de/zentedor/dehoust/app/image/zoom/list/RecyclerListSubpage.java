/*
 * Shows a list of Wrapper items in a RecyclerView through a CatalogueAdapter. The start methods
 * write a type id into data_2 and the source into data_1: 1 is a parcelable ProviderFactory, 2 is
 * a factory class name, 3 is a parcelable list, and 4 is a parcelable that is itself a list.
 * onSubpageBaseDataLoaded switches on that id. Types 3 and 4 display the bundled items at once.
 * Types 1 and 2 obtain a loader that chains the factory's producer job into createLoader's stage,
 * and the layout's loading overlay delivers the result to report.
 */
package de.zentedor.dehoust.app.image.zoom.list;

import android.content.Context;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import app.article.ActivityDocument;
import app.article.AndroidAppUtils;
import app.article.AppContext;
import app.article.IntentBundle;
import app.article.StringPair;
import app.fragment.threaded.Interruptible;
import app.fragment.threaded.SimpleFragment;
import app.load.pipeline.ConfiguredStage;
import app.load.pipeline.ThreadedLoader;
import app.task.Producer;
import app.task.Task;
import app.util.CollectionUtils;
import app.util.ListenerThread;
import app.settings.Callback.ErrorCallback;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.features.catalogue.ui.adapter.CatalogueAdapter;
import de.zentedor.dehoust.app.routing.ListProvider;
import de.zentedor.dehoust.app.routing.ProviderFactory;
import de.zentedor.dehoust.app.routing.Wrapper;
import de.zentedor.dehoust.app.contacts.ui.ContactMenu.ContactListProvider;
import de.zentedor.dehoust.app.documents.provider.list.DocumentProviderFactory;
import de.zentedor.dehoust.app.request.BrochuresRequest;
import de.zentedor.dehoust.app.request.DocumentsRequest;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerRequest;
import de.zentedor.dehoust.app.general.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.dehoust.app.general.ui.view.UiSubpageLayout;
import de.zentedor.dehoust.app.tools.planning.list.PlanningServiceList;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.LoadingOverlayLayout;
import de.zentedor.tools.ui.fragment.DialogDelegate;

import java.util.ArrayList;
import java.util.List;

public final class RecyclerListSubpage extends UiReflectedSubpageActivityItem implements ErrorCallback<List<? extends Wrapper>> {
	private RecyclerView recyclerView = null;

	/**
	 * Gets the factory by class name (checked with requireNonNull) or as a required parcelable. It then
	 * chains the factory's producer job with the list loader.
	 */
	private final static ThreadedLoader.ThreadedValueLoader<List<? extends Wrapper>> buildDataParams(IntentBundle args, boolean isByName, AppContext tgt) {
		ProviderFactory pgfa = null;

		// Type 2 stores a class name, which is instantiated here and must not be null; type 1
		// stores the factory object itself.
		if(isByName) {
			pgfa = AndroidAppUtils.createInstanceByName(ProviderFactory.class, args.getString(R.id.intent_extra_id_data_1));
			DialogDelegate.requireNonNull(pgfa);
		}else {
			pgfa = (ProviderFactory)args.getRequiredParcelable(R.id.intent_extra_id_data_1);
		}

		// The factory's job produces a ListProvider, which createTask hands on to the
		// item-building stage.
		Producer.ProducerJob<? super ListenerThread, ? extends ListProvider> pgja = pgfa.buildRequest(tgt);
		Task.Job<ListenerThread, ? super Object, List<? extends Wrapper>> job = createTask(pgja, tgt);
		return new ThreadedLoader.ThreadedValueLoader<List<? extends Wrapper>>(job);
	}

	/**
	 * Joins sourceTask with the stage from createLoader under ctx, so that the ListProvider it
	 * yields is turned into a list of Wrapper items.
	 */
	public static final Task.Job<ListenerThread, ? super Object, List<? extends Wrapper>> createTask(
		Producer.ProducerJob<? super ListenerThread, ? extends ListProvider> sourceTask, AppContext ctx
	) {
		return new ConfiguredStage<>(
			sourceTask,
			createLoader(),
			ctx
		);
	}

	/**
	 * data_2 holds the type id that onSubpageBaseDataLoaded switches on.
	 */
	private final static IntentBundle newArgs(Context ctx, int typeId) {
		IntentBundle r = UiReflectedSubpageActivityItem.createSubpageIntent(ctx, RecyclerListSubpage.class);
		r.putInt(R.id.intent_extra_id_data_2, typeId);
		return r;
	}

	/**
	 * An empty item list is turned into null by nullIfEmpty, so requireContent treats it the same
	 * way as a missing list.
	 */
	private final static Task.ContextTask<Interruptible, ListProvider, List<? extends Wrapper>, AppContext> createLoader() {
		return(
			(int1, plprws1, actxwra1) -> (List<? extends Wrapper>)Wrapper.Checks.requireContent(
				CollectionUtils.nullIfEmpty(plprws1.buildItems(int1, actxwra1))
			)
		);
	}

	/**
	 * Type 4 reads a single required Parcelable that is the list itself, while type 3 reads a
	 * parcelable list that may be absent.
	 */
	private final static List<? extends Wrapper> readItems(IntentBundle args, boolean isRequired) {
		return isRequired ? (List<? extends Wrapper>)args.getRequiredParcelable(R.id.intent_extra_id_data_1) : args.getParcelableList(R.id.intent_extra_id_data_1);
	}

	private static final void showItems(RecyclerView rv, List<? extends Wrapper> items) {
		rv.setAdapter(new CatalogueAdapter(rv.getContext(), items));
	}

	/**
	 * A null context returns without launching anything; startWithList and startWithParcelableList
	 * do not have this check.
	 */
	public final static <E extends ProviderFactory & Parcelable> void startWithObject(Context ctx, E factory) {
		if (ctx == null)
			return;

		IntentBundle ibu = newArgs(ctx, 1);
		ibu.putParcelable(R.id.intent_extra_id_data_1, factory);
		ActivityDelegate.startRequest(ctx, ibu);
	}

	public final static <E extends ProviderFactory> void startWithClass(Context ctx, Class<E> sample) {
		if (ctx == null)
			return;

		IntentBundle ibu = newArgs(ctx, 2);
		ibu.putString(R.id.intent_extra_id_data_1, AndroidAppUtils.getClassName(sample));
		ActivityDelegate.startRequest(ctx, ibu);
	}

	public final static <E extends Wrapper & Parcelable> void startWithList(Context ctx, ArrayList<? extends E> sample) {
		IntentBundle ibu = newArgs(ctx, 3);
		ibu.putParcelableList(R.id.intent_extra_id_data_1, sample);
		ActivityDelegate.startRequest(ctx, ibu);
	}

	/**
	 * Brochures, documents and products launch as type 1 with a new request object, while
	 * contacts, news and planning launch as type 2 with a class name.
	 */
	public final static void startWithBrochures(Context ctx) {
		startWithObject(ctx, new BrochuresRequest(null, null));
	}

	public final static void startContact(Context ctx) {
		startWithClass(ctx, ContactListProvider.class);
	}

	public final static void startWithDocuments(Context ctx, int offset) {
		startWithObject(ctx, new DocumentsRequest(null, offset, null));
	}

	public final static void startNews(Context ctx) {
		startWithClass(ctx, DocumentProviderFactory.class);
	}

	public final static <E extends List<? extends Wrapper> & Parcelable> void startWithParcelableList(Context ctx, E sample) {
		IntentBundle ibu = newArgs(ctx, 4);
		ibu.putParcelable(R.id.intent_extra_id_data_1, sample);
		ActivityDelegate.startRequest(ctx, ibu);
	}

	public final static void startPlanningTools(Context ctx) {
		startWithClass(ctx, PlanningServiceList.class);
	}

	public final static void startProducts(Context ctx) {
		startWithObject(ctx, new ExplorerRequest(null, null, false));
	}

	/**
	 * Receives the loaded items for types 1 and 2 and replaces the adapter with a new one.
	 */
	@Override
	public final void report(List<? extends Wrapper> result) {
		showItems(recyclerView, result);
	}

	@Override
	protected final void onSubpageBaseDataLoaded(ActivityDocument doc, StringPair title) {
		super.onSubpageBaseDataLoaded(doc, title);

		// The layout must be set before findViewChecked can locate the RecyclerView.
		setContentLayout(R.layout.app_act_simple_recyclerview);
		recyclerView = (RecyclerView)findViewChecked(R.id.rvlSimple);
		IntentBundle args = getLaunchParams();
		int typeId = args.getInt(R.id.intent_extra_id_data_2);
		List<? extends Wrapper> initItems = null;
		SimpleFragment.Builder<ThreadedLoader.ThreadedValueLoader<List<? extends Wrapper>>, List<? extends Wrapper>> preparedData = null;

		switch(typeId) {
			case 1:
			case 2:
				// A builder already stored in the document under data_3 is reused; otherwise
				// getOrCreateFragment is keyed by data_3, and a loader is built only for the
				// builder it creates.
				if(doc != null) {
					preparedData = doc.getEntryById(R.id.intent_extra_id_data_3);
				}

				if(preparedData == null) {
					preparedData = getOrCreateFragment(R.id.intent_extra_id_data_3,
						new SimpleFragment.Builder<ThreadedLoader.ThreadedValueLoader<List<? extends Wrapper>>, List<? extends Wrapper>>()
							.attachThread(buildDataParams(args, (typeId == 2), getThreadSafeContext())));
				}

				break;

			case 4:
			case 3:
				initItems = readItems(args, (typeId == 4));
				break;

			default:
				// Any type id other than 1 to 4 throws.
				throw new DialogDelegate("not implemented");
		}

		// Items passed at launch are shown at once. Otherwise the prepared loader fills the list
		// via report. If type 3 carried no list, neither branch runs and the list stays
		// empty.
		if((initItems != null)) {
			showItems(recyclerView, initItems);
		}else if(preparedData != null) {
			// The callback wraps this subpage, so a successful load ends in report.
			findViewOfClass(UiSubpageLayout.class).loadContent(preparedData, new LoadingOverlayLayout.LoadingResultCallback<>(this));
		}
	}
}
