/*
 * Feeds a RecyclerView catalogue screen from a list of Wrapper items and picks a row holder for
 * each item by its runtime type. getItemTypeFor maps each item to a view type constant,
 * onCreateItemViewHolder inflates the matching layout and holder, and each holder's bindTyped
 * fills its views, with the shared image logic in BaseRow. The adapter is also the URL interceptor
 * for the description web view, so links tapped there are handed to UrlRouter instead of loading
 * in place. Description rows keep their expanded or collapsed state on the item itself and animate
 * between the two heights.
 */
package de.zentedor.dehoust.app.features.catalogue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.article.ParcelItem;
import app.article.AndroidAppUtils;
import app.util.LinkOpener;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.qrdata.model.QrDataSet;
import de.zentedor.dehoust.app.routing.Labeled;
import de.zentedor.dehoust.app.routing.Shortcut;
import de.zentedor.dehoust.app.routing.UrlRouter;
import de.zentedor.dehoust.app.routing.Wrapper;
import de.zentedor.tools.ui.CsSimpleRowView;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.CsWebView;
import de.zentedor.tools.ui.ViewAnimations;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.ImageProvider;
import de.zentedor.tools.ui.wheel.ListBackedAdapter;
import de.zentedor.tools.ui.wheel.ViewInflater;

import java.io.File;
import java.util.List;

public final class CatalogueAdapter extends ListBackedAdapter<Wrapper> implements ImageProvider<Wrapper>,
    LinkOpener.UrlInterceptor {

  /**
   * View type constants are distinct negative values. TYPE_INVALID is returned for null or
   * unmatched items, and onCreateItemViewHolder has no case for it.
   */
  private static final int TYPE_INVALID = -2147483647;
  private static final int TYPE_CHILD = -2147483644;
  private static final int TYPE_PLAIN_CHILD = -2147483643;
  private static final int TYPE_HEADLINE = -2147483642;
  private static final int TYPE_SEPARATOR = -2147483641;
  private static final int TYPE_DESCRIPTION = -2147483646;
  private static final int TYPE_PRODUCT_INFO = -2147483645;
  private static final int TYPE_TEXT = -2147483640;

  /**
   * Edge length in pixels of row images, read once from a dimension resource in the constructor.
   */
  private final int imageSize;
  /**
   * Fixed height of a collapsed description web view; it is set equal to imageSize.
   */
  private final int collapsedHeight;

  public CatalogueAdapter(Context context, List<? extends Wrapper> initialData) {
    // The wildcard list is cast unchecked so the base adapter can hold it as a List<Wrapper>.
    super((List<Wrapper>) initialData);
    imageSize = ViewUtils.getDimensionPixels(context, R.dimen.cs_dyn50dp);
    collapsedHeight = imageSize;
    withBinder(new PositionBinder<>(this));
  }

  @Override
  protected final RecyclerView.ViewHolder onCreateItemViewHolder(ViewInflater inflater, ViewGroup parent, int viewType) {
    // vh stays null for TYPE_INVALID, for any type not listed here, and when inflation returns
    // null.
    RecyclerView.ViewHolder vh = null;
    switch(viewType) {
    case TYPE_CHILD: {
      // Child and plain child rows share one layout and differ only in their holder: ChildRow
      // reacts to clicks, while PlainChildRow hides the arrow and has no listener.
      View v = inflater.inflate(parent, R.layout.row_catalogue_child);
      if (v != null) { vh = new ChildRow(this, v); } break;
    } case TYPE_PLAIN_CHILD: {
      View v = inflater.inflate(parent, R.layout.row_catalogue_child);
      if (v != null) { vh = new PlainChildRow(this, v); } break;
    } case TYPE_HEADLINE: {
      View v = inflater.inflate(parent, R.layout.row_standard_headline);
      if (v != null) { vh = new HeadlineRow(this, v); } break;
    } case TYPE_SEPARATOR: {
      View v = inflater.inflate(parent, R.layout.row_standard_separator);
      if (v != null) { vh = new SimpleViewHolder(v); } break;
    } case TYPE_DESCRIPTION: {
      View v = inflater.inflate(parent, R.layout.row_catalogue_overview);
      if (v != null) { vh = new DescriptionRow(this, v); } break;
    } case TYPE_TEXT: {
      View v = inflater.inflate(parent, R.layout.row_simple_text);
      if (v != null) { vh = new TextRow(this, v); } break;
    } case TYPE_PRODUCT_INFO: {
      View v = inflater.inflate(parent, R.layout.row_catalogue_product_info);
      if (v != null) { vh = new ProductInfoRow(this, v); } break;
    }}
    return(vh);
  }

  @Override
  protected final int getItemTypeFor(int position) {
    Wrapper w = getItem(position);
    if (w == null) { return(TYPE_INVALID); }
    // Order matters: ChildRowBase's bound makes ResourceTitled a TextProvider too, so it must be
    // tested first or clickable children would fall into plain rows.
    if (w instanceof Wrapper.ResourceTitled) { return(TYPE_CHILD); }
    if (w instanceof Wrapper.TextProvider) { return(TYPE_PLAIN_CHILD); }
    if (w instanceof Wrapper.TextContent) { return(TYPE_HEADLINE); }
    if (w instanceof Wrapper.Marker) { return(TYPE_SEPARATOR); }
    if (w instanceof Shortcut) { return(TYPE_DESCRIPTION); }
    if (w instanceof Labeled) { return(TYPE_PRODUCT_INFO); }
    if (w instanceof Wrapper.ResIdHolder) { return(TYPE_TEXT); }
    return(TYPE_INVALID);
  }

  @Override
  public final String formatLabel(int position, Wrapper item, int sectionStart) { return(null); }

  @Override
  public final void loadImage(int position, Wrapper item, ImageView target, File content) {
    // A file delivered for a row is set directly on the target view.
    ViewUtils.setImageFromFile(target, content, false);
  }

  @Override
  public final boolean allowUrl(Context context, String url) {
    // Every URL reaching the interceptor goes through UrlRouter, and returning false keeps the
    // caller from loading it, so the description web view never navigates away.
    UrlRouter.getInstance().openUrl(context, url);
    return(false); //do not allow to load URL
  }

  //Intermediate helper
  private static abstract class BaseRow<E extends Wrapper>
      extends BindableViewHolder<Wrapper, E, CatalogueAdapter> {
    BaseRow(CatalogueAdapter adapter, Class<E> rowClass, View v) { super(adapter, rowClass, v); }
    /**
     * Three cases: a data source item loads a resolved picture, a counted text shows a resource
     * image, and anything else gets a blank or hidden image view.
     */
    final void bindImage(E data, int position, ImageView ivPic) {
      //Try image from data source provider
      QrDataSet.DataSource csi = AndroidAppUtils.cast(data, QrDataSet.DataSource.class);
      if (csi != null) {
        QrDataSet.SortedBucket cs = csi.getData();
        // The picture is resolved at imageSize by imageSize; di is null when the source has no
        // bucket.
        ParcelItem di = cs == null? null : cs.resolve(getContext(), adapter.imageSize, adapter.imageSize);
        // The image is hidden only when nothing was resolved and the source is invalid. Otherwise
        // it keeps its full size but stays invisible until loadImage delivers the picture.
        if ((di == null) && !csi.isValid()) { ViewUtils.setVisible(ivPic, false); }
        else {
          ViewUtils.setViewSize(ivPic, adapter.imageSize, adapter.imageSize);
          ViewUtils.setVisibilitySafe(ivPic, View.INVISIBLE);
          // The return skips the drawable reset below, because this load fills the view.
          loadImage(position, data, ivPic, di, true); return;
        }
      } else {
        //Counter images
        Wrapper.TextProvider.CountedText tw = AndroidAppUtils.cast(data, Wrapper.TextProvider.CountedText.class);
        if (tw != null) {
          ViewUtils.setViewSize(ivPic, adapter.imageSize, adapter.imageSize);
          // The value from getCount is set as the image resource, and the view is made visible.
          ViewUtils.setImageResourceSafe(ivPic, tw.getCount());
          ViewUtils.setVisibleFlipped(true, ivPic); return;
        } else if (AndroidAppUtils.cast(data, Wrapper.TextProvider.TextSource.class) != null) {
          // A TextSource keeps an invisible placeholder, half the image width and one pixel high,
          // so the row keeps some horizontal space.
          ViewUtils.setViewSize(ivPic, adapter.imageSize/2, 1);
          ViewUtils.setVisibilitySafe(ivPic, View.INVISIBLE);
        } else { ViewUtils.setVisible(ivPic, false); }
      }
      // Reached by the TextSource and hidden cases, so a recycled view never keeps an earlier
      // row's picture.
      ViewUtils.setImageDrawableSafe(ivPic, null);
    }
  }

  private static final class HeadlineRow extends BaseRow<Wrapper.TextContent> {

    private final TextView headlineView;

    HeadlineRow(CatalogueAdapter adapter, View v) {
      super(adapter, Wrapper.TextContent.class, v);
      headlineView = v.findViewById(R.id.tvRowStandardHeadline);
    }

    @Override
    protected final void bindTyped(int position, Wrapper.TextContent item) {
      // The text is resolved with the row's context and rendered as HTML.
      String text = item.getText(getContext());
      ViewUtils.setHtmlText(headlineView, text, true);
    }

  }

  private static final class DescriptionRow extends BaseRow<Shortcut>
      implements View.OnClickListener {

    private final CsTextView titleView;
    private final View shortDescContainer;
    private final CsTextView showMoreView;
    private final CsWebView descriptionWebView;
    /**
     * Created lazily on the first bind and reused for later binds of this holder, as is htmlStyle.
     */
    private LinkOpener htmlHelper = null;
    private ViewUtils.HtmlStyleBuilder htmlStyle = null;
    /**
     * True while a height animation runs; onClick ignores taps during that time so animations
     * never overlap.
     */
    private boolean animating = false;

    DescriptionRow(CatalogueAdapter adapter, View v) {
      super(adapter, Shortcut.class, v);
      titleView = v.findViewById(R.id.tvRowCatalogueTitle);
      shortDescContainer = v.findViewById(R.id.clRowCatalogueShortDescription);
      descriptionWebView = (CsWebView) ViewUtils.findViewOrNull(shortDescContainer, R.id.wvRowCatalogueDescription);
      showMoreView = (CsTextView) ViewUtils.findViewOrNull(shortDescContainer, R.id.tvRowCatalogueShowMore);
    }

    @Override
    protected final void bindTyped(int position, Shortcut data) {
      //Title
      if (titleView != null) {
        // getId supplies the title; null hides the title view.
        String title = data.getId();
        ViewUtils.setVisible(titleView, title != null);
        if (title != null) { titleView.setHtml(title); }
      }
      //Description
      String howTo = data.getName();
      // getName supplies the HTML body; when it is null the whole description container is hidden.
      if (howTo != null) {
        if (descriptionWebView != null) {
          // HTML is reloaded only when the web view is not already showing this item, so rebinding
          // the same item keeps its loaded page and current height.
          if (adapter.getItemForView(descriptionWebView) != data) { //Update content
            Context context = getContext();
            if (htmlHelper == null) {
              htmlHelper = new LinkOpener();
              // The adapter is set as filter so link taps reach allowUrl.
              htmlHelper.setFilter(adapter).disable().setKeepInApp(false);
              ViewUtils.setupWebView(htmlHelper, descriptionWebView);
            }
            if (htmlStyle == null) {
              htmlStyle = new ViewUtils.HtmlStyleBuilder().setTextColor(context, R.color.clr_company).
                  setLinkColor(context, R.color.clr_company).
                  setFontSizeRes(context, R.dimen.cs_dim_textsize_normal);
            }
            ViewUtils.loadHtml(descriptionWebView, data.getLabel(context), htmlStyle.buildHtml(howTo));
            // Tagging the view with the position is what later getItemForView checks, here and in
            // onClick, rely on to tell whether the view still shows this item.
            setViewTag(descriptionWebView, position);
            // An enabled state means expanded: wrap_content height. Otherwise the view is fixed to
            // collapsedHeight.
            if (data.getState().isEnabled()) { //Expanded: pre-set size
              ViewUtils.setViewSize(descriptionWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
              descriptionWebView.getLayoutParams().height = adapter.collapsedHeight;
              descriptionWebView.requestLayout();
            }
          }
        }
        if (showMoreView != null) {
          setViewTag(showMoreView, position);
          updateShowMoreLabel(showMoreView, data);
          showMoreView.setOnClickListener(this);
        }
      }
      ViewUtils.setVisible(shortDescContainer, howTo != null);
    }

    /**
     * The label shows the action a tap would take: "show less" while expanded, "show more" while
     * collapsed.
     */
    private static final void updateShowMoreLabel(TextView showMoreView, Shortcut data) {
      showMoreView.setText(data.getState().isEnabled()? R.string.show_less : R.string.show_more);
    }

    @Override
    public final void onClick(View view) {
      // Only taps on this holder's show-more view count, and only when no animation is running and
      // a web view exists.
      if ((view != null) && (view == showMoreView) && !animating && (descriptionWebView != null)) {
        final Shortcut data = getItem();
        if (data == null) { return; }
        int currentHeight = descriptionWebView.getHeight();
        Animation.AnimationListener animationListener;
        ViewAnimations.HeightAnimation animation;
        if (data.getState().isEnabled()) { //Shrink to show less
          // The delta is negative, shrinking from the current height to collapsedHeight. Example:
          // current 400, collapsed 150 gives delta -250, ending at 150.
          int delta = -(currentHeight - adapter.collapsedHeight);
          animation = new ViewAnimations.HeightAnimation(descriptionWebView, currentHeight, delta);
          animation.useFixedHeight().setDuration(500);
          animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { animating = true; }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
              // The holder may be rebound to another item during the 500 ms animation, so state
              // and label change only if showMoreView still belongs to data. animating is cleared
              // either way.
              if (data == adapter.getItemForView(showMoreView)) {
                data.getState().setEnabled(false);
                updateShowMoreLabel(showMoreView, data);
              }
              animating = false;
            }
          };
        } else { //Grow to show everything
          // The width is held exact and the height left unspecified so measure reports the full
          // content height of the page.
          int oldHeight = descriptionWebView.getMeasuredHeight();
          int w = View.MeasureSpec.makeMeasureSpec(descriptionWebView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
          descriptionWebView.measure(w, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
          int targetHeight = descriptionWebView.getMeasuredHeight();
          descriptionWebView.measure(w, View.MeasureSpec.makeMeasureSpec(descriptionWebView.getMeasuredWidth(), oldHeight));
          // When the view is already at full height there is nothing to animate, so the state and
          // layout switch at once.
          if (currentHeight == targetHeight) { //Does not do anything...
            data.getState().setEnabled(true);
            ViewUtils.setViewSize(descriptionWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            updateShowMoreLabel(showMoreView, data); return;
          }
          // Example: current 150, target 420 gives delta 270, growing to 420.
          animation = new ViewAnimations.HeightAnimation(descriptionWebView, currentHeight, targetHeight - currentHeight);
          animation.useFixedHeight().setDuration(500);
          animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { animating = true; }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
              if (data == adapter.getItemForView(showMoreView)) {
                data.getState().setEnabled(true);
                // After growing, the height goes back to wrap_content so the view follows later
                // content changes.
                ViewUtils.setViewSize(descriptionWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                updateShowMoreLabel(showMoreView, data);
              }
              animating = false;
            }
          };
        }
        animation.setAnimationListener(animationListener);
        descriptionWebView.startAnimation(animation);
      }
    }

  }

  private static final class ProductInfoRow extends BaseRow<Labeled> {

    private final TextView titleView;
    private final View articleNoContainer;
    private final TextView articleNoView;

    ProductInfoRow(CatalogueAdapter adapter, View v) {
      super(adapter, Labeled.class, v);
      titleView = v.findViewById(R.id.tvCatalogueRowProductInfoTitle);
      articleNoContainer = v.findViewById(R.id.llCatalogueRowProductInfoArticleNo);
      articleNoView = (TextView) ViewUtils.findViewOrNull(articleNoContainer, R.id.tvCatalogueRowProductInfoArticleNo);
    }

    @Override
    protected final void bindTyped(int position, Labeled item) {
      // getSummary fills the title; a null or empty value hides the title view.
      String title = item.getSummary();
      boolean hasTitle = StringUtils.isNotEmpty(title);
      if (hasTitle) { ViewUtils.setHtmlText(titleView, title, true); }
      ViewUtils.setVisible(titleView, hasTitle);

      // getTitle fills the article number; when it is empty the whole container is hidden, not
      // only the text.
      String no = item.getTitle();
      boolean hasNo = StringUtils.isNotEmpty(no);
      if (hasNo) { ViewUtils.setHtmlText(articleNoView, no, true); }
      ViewUtils.setVisible(articleNoContainer, hasNo);
    }

  }

  private static class TextRow extends BaseRow<Wrapper.ResIdHolder> {

    private final TextView textView;

    TextRow(CatalogueAdapter adapter, View v) {
      super(adapter, Wrapper.ResIdHolder.class, v);
      textView = v.findViewById(R.id.tvRowAdapterItemText);
    }

    @Override
    protected final void bindTyped(int position, Wrapper.ResIdHolder item) {
      // The text comes from the item's string resource id.
      ViewUtils.setTextResource(textView, item.getResId());
    }

  }

  private static abstract class ChildRowBase<E extends Wrapper.TextProvider> extends BaseRow<E> {
    protected final CsSimpleRowView simpleRowView;
    ChildRowBase(CatalogueAdapter adapter, Class<E> rowClass, View v) {
      super(adapter, rowClass, v);
      simpleRowView = v.findViewById(R.id.srvRowCatalogueChild);
    }
    @Override
    protected final void bindTyped(int position, E item) {
      // If the layout has no row view, nothing is bound.
      if (simpleRowView == null) { return; }
      Context c = getContext();
      simpleRowView.setTitleHtml(item.getText(c));
      Wrapper.TextProvider.ContextualText described = AndroidAppUtils.cast(item, Wrapper.TextProvider.ContextualText.class);
      // Items without a description get a null subline, so a recycled row does not keep the
      // previous subline.
      simpleRowView.setSublineHtml(described == null? null : described.getDescription(c));
      bindImage(item, position, simpleRowView.getPicView());
    }
  }

  private static final class PlainChildRow extends ChildRowBase<Wrapper.TextProvider> {
    PlainChildRow(CatalogueAdapter adapter, View v) {
      super(adapter, Wrapper.TextProvider.class, v);
      if (simpleRowView != null) {
        // The arrow is hidden once at construction, because plain rows take no clicks.
        ViewUtils.setVisible(simpleRowView.getArrowView(), false);
      }
    }
  }

  private static final class ChildRow extends ChildRowBase<Wrapper.ResourceTitled> implements View.OnClickListener {
    ChildRow(CatalogueAdapter adapter, View v) {
      super(adapter, Wrapper.ResourceTitled.class, v);
      if (simpleRowView != null) { simpleRowView.setOnClickListener(this); }
    }
    @Override
    public final void onClick(View view) {
      if ((view == null) || (view != simpleRowView)) { return; }
      Wrapper.ResourceTitled w = getItem();
      // A tap forwards to the item's onAttached with the row context; a null item is ignored.
      if (w != null) { w.onAttached(getContext()); }
    }
  }

}
