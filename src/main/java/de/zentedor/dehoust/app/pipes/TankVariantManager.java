package de.zentedor.dehoust.app.pipes;

import android.content.Context;
import android.graphics.PointF;

import app.article.DatanormReader;
import app.article.ParserDebug;
import app.util.CollectionUtils;
import app.util.Polygon;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.base.ProductLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Berechnet verschiedene Ansichten zu einer Liste.
 */
public final class TankVariantManager extends ProductLoader<ElementList, PipeLayout, TankInfo, TankDesignValidator, PageGroup, Page>
{
  /** Die Formateinstellungen. */
  private final PageSetup drawState = new PageSetup();

  /** Die Varianten. */
  private List<PageSheet> variants = new ArrayList<PageSheet>();

  /** Das Logtag. */
  private static final String TAG = TankVariantManager.class.getSimpleName();
  private static TankVariantManager instance;
  private int selectedIndex;

  /**
   * Initializes a new instance of the {@link TankVariantManager} class.
   *
   * @param context The {@link Context}.
   */
  private TankVariantManager(final Context context)
  {
    super(context, true);
    // Fills drawState with defaults before any reload reads it.
    resetSettings();
    selectedIndex = 0;
  }

  /**
   * Liefert das richtige Item
   *
   * @return Gibt die Position der Variante zurück.
   */
  private int findCurrentIndex()
  {
    int position = 0;

    for (int index = 0; index < variants.size(); index++)
    {
      // Entries are matched by identity on page and owning tank. With several matches the last one
      // wins, and 0 is returned when none match.
      if (getSelectedTank().getCurrentProduct().getPage() == variants.get(index).getPage() && getSelectedTank() == variants.get(index).getStyle())
      {
        position = index;
      }
    }

    return position;
  }

  /**
   * Liefert/setzt das richtige Item
   */
  private  void updateSelectionState()
  {
    PipeLayout selectedTank = getSelectedTank();

    if (selectedTank != null)
    {
      PageSheet variant = selectedTank.getCurrentProduct();
      // Copies the current product's lock and page into the input; without a current product, both
      // are cleared.
      input.setShowMessage(variant != null && variant.isLocked());
      input.setTypeMode(variant != null ? variant.getPage() : null);
    }
  }

  /**
   * Gets the variant list.
   *
   * @return The variant list.
   */
  private List<PageSheet> getVariants()
  {
    // Active mode uses the flat sorted list across all tanks. Otherwise it uses the selected
    // tank's own products, or null without a tank. selectedIndex is read against whichever list
    // this returns.
    if (isActive() == true)
    {
      return variants;
    }

    PipeLayout tank = getSelectedTank();

    return tank != null ? tank.getProducts() : null;
  }

  /**
   * Liefert eine Instanz der {@link TankVariantManager}.
   * @param context Der {@link Context}.
   * @return Gibt eine Instanz der {@link TankVariantManager} zurück.
   */
  public final static TankVariantManager getInstance(final Context context)
  {
    // Created once; the context is used only by the first call.
    if (instance == null)
    {
      instance = new TankVariantManager(context);
    }

    return instance;
  }

  /**
   * Liefert den Index.
   * 
   * @return Gibt den Index zurück.
   */
  private final int findIndexOfSelected()
  {
    List<PageSheet> variants = getVariants();
    int variantCount = CollectionUtils.sizeOrZero(variants);
    int index = -1;

    for (int i = 0; i < variantCount; ++i)
    {
      PageSheet v = variants != null ? variants.get(i) : null;

      // Matches by page identity and lock flag against the input; the assignment to i ends the
      // loop at the first match.
      if (v != null && v.getPage() == input.getPipeType() && v.isLocked() == input.isShowMessage())
      {
        index = i;
        i = variantCount;
      }
    }

    // No match resets the input and falls back to entry 0. -1 is returned only when selectedIndex
    // is already negative.
    if (index < 0 && selectedIndex >= 0)
    {
      input.reset();
      index = 0;
    }

    return index;
  }

  /**
   * Prüft, ob eine nächste Variante ausgewählt werden kann.
   *
   * @return Gibt true zurück, wenn es eine nächste Variante gibt.
   */
  private final boolean canMoveNext()
  {
    PipeLayout tank = getSelectedTank();
    boolean canMoveNext = false;

    if (tank != null)
    {
      List<PageSheet> variants = getVariants();
      PageSheet variant = tank.getCurrentProduct();

      if (variants != null && variant != null)
      {
        int variantCount = CollectionUtils.sizeOrZero(variants);
        // Next is blocked at the last entry. It is also blocked at the second-to-last when the
        // last entry shares the current page. Example: with 5 entries, index 3 and entry 4 on the
        // same page, the result is false.
        canMoveNext = !(selectedIndex == variantCount - 1 || selectedIndex == variantCount - 2
            && variant.getPage() == variants.get(selectedIndex + 1).getPage());
      }
    }

    return canMoveNext;
  }

  /**
   * Liefert ob previous()
   *
   * @return Gibt ob previous() true zurück.
   */
  private boolean canMovePrevious()
  {
    PipeLayout tank = getSelectedTank();
    boolean canMovePrevious = false;

    if (tank != null)
    {
      List<PageSheet> variants = getVariants();
      PageSheet variant = tank.getCurrentProduct();

      if (variants != null && variant != null)
      {
        // Mirrors canMoveNext: blocked at 0, and at 1 when entry 0 shares the current page.
        canMovePrevious = !(selectedIndex == 0 || selectedIndex == 1 && variant.getPage() == variants.get(selectedIndex - 1).getPage());
      }
    }

    return canMovePrevious;
  }

  /**
   * Checks whether the elements have items at all.
   * 
   * @param pipes The elements.
   * @return <code>true</code> if there are items, <code>false</code> otherwise.
   */
  private static boolean hasItems(final List<PipeLayout> pipes)
  {
    int tankCount = CollectionUtils.sizeOrZero(pipes);

    return tankCount > 0;
  }

  /**
   * Baut die Liste mit den Varianten auf.
   * 
   * @param pipeLayout Die Elementliste oder <code>null</code> für alle.
   * @return Die gefundenen Tanks.
   */
  private List<PipeLayout> buildPageVariants(final ElementList pipeLayout, final float printRange, final float maxHorizontal,
      final float maxVertical, final float pageDistanceHorizotal, final float pageDistanceVertical, final float footerHeight,
      final float pageHeight, final float pageWidth, final float offsetHorizontal, final float offsetVertical, final float margin,
      final ToggleState tertiaryElement, final ToggleState primaryElement, final ToggleState secondaryElement,
      final float angle, final boolean alphabetOrder, final boolean reverseSorting, final float cornerCutSize)
  {
    // The outline lies one unit outside the area on every side. With maxHorizontal 200, x runs
    // from -1 to 201.
    PointF minPos = new PointF(-1, -1);
    PointF maxPos = new PointF(maxHorizontal + 1, maxVertical + 1);

    // All caches and the flat variant list are rebuilt on every call, so nothing from an earlier
    // format stays in them.
    nodeCache.clear();
    shapeCache.clear();
    variantCache.clear();
    pipeCache.clear();
    variants.clear();

    // The four corner blocks run min/min, min/max, max/max, max/min, so the points trace the
    // outline in one direction. Each corner tests a different toggle state: neither, both, first
    // and second, first only. With reverseSorting and a matching secondaryElement, a corner gets
    // the cut lines and a rectangle. Otherwise a matching primaryElement gives a notch of
    // pageHeight by pageWidth, and anything else gives a single point.
    if (reverseSorting == true && secondaryElement != null && secondaryElement.isNeither())
    {
      addAnchor(minPos.x + 0, minPos.y + 0);
      addLine(minPos.x + offsetHorizontal, minPos.y + 0, minPos.x + offsetHorizontal + cornerCutSize, minPos.y + 0);
      addLine(minPos.x + offsetHorizontal, minPos.y + offsetVertical, minPos.x + offsetHorizontal + cornerCutSize,
          minPos.y + offsetVertical + cornerCutSize);
      addLine(minPos.x + 0, minPos.y + offsetVertical, minPos.x + 0, minPos.y + offsetVertical + cornerCutSize);
      drawRect(minPos.x, minPos.y, minPos.x + offsetHorizontal, minPos.y + offsetVertical);
    }
    else
    {
      if (primaryElement != null && primaryElement.isNeither())
      {
        addPoint(minPos.x + pageHeight, minPos.y + 0);
        addPoint(minPos.x + pageHeight, minPos.y + pageWidth);
        addPoint(minPos.x + 0, minPos.y + pageWidth);
      }
      else
      {
        addPoint(minPos.x + 0, minPos.y + 0);
      }
    }

    if (reverseSorting == true && secondaryElement != null && secondaryElement.isBoth())
    {
      addAnchor(minPos.x + 0, maxPos.y - 0);
      addLine(minPos.x + 0, maxPos.y - offsetVertical, minPos.x + 0, maxPos.y - offsetVertical - cornerCutSize);
      addLine(minPos.x + offsetHorizontal, maxPos.y - offsetVertical, minPos.x + offsetHorizontal + cornerCutSize,
          maxPos.y - offsetVertical - cornerCutSize);
      addLine(minPos.x + offsetHorizontal, maxPos.y - 0, minPos.x + offsetHorizontal + cornerCutSize, maxPos.y - 0);
      drawRect(minPos.x, maxPos.y, minPos.x + offsetHorizontal, maxPos.y - offsetVertical);
    }
    else
    {
      if (primaryElement != null && primaryElement.isBoth())
      {
        addPoint(minPos.x + 0, maxPos.y - pageWidth);
        addPoint(minPos.x + pageHeight, maxPos.y - pageWidth);
        addPoint(minPos.x + pageHeight, maxPos.y - 0);
      }
      else
      {
        addPoint(minPos.x + 0, maxPos.y - 0);
      }
    }

    if (reverseSorting == true && secondaryElement != null && secondaryElement.isFirstAndSecond())
    {
      addAnchor(maxPos.x - 0, maxPos.y - 0);
      addLine(maxPos.x - offsetHorizontal, maxPos.y - 0, maxPos.x - offsetHorizontal - cornerCutSize, maxPos.y - 0);
      addLine(maxPos.x - offsetHorizontal, maxPos.y - offsetVertical, maxPos.x - offsetHorizontal - cornerCutSize,
          maxPos.y - offsetVertical - cornerCutSize);
      addLine(maxPos.x - 0, maxPos.y - offsetVertical, maxPos.x - 0, maxPos.y - offsetVertical - cornerCutSize);
      drawRect(maxPos.x, maxPos.y, maxPos.x - offsetHorizontal, maxPos.y - offsetVertical);
    }
    else
    {
      if (primaryElement != null && primaryElement.isFirstAndSecond())
      {
        addPoint(maxPos.x - pageHeight, maxPos.y - 0);
        addPoint(maxPos.x - pageHeight, maxPos.y - pageWidth);
        addPoint(maxPos.x - 0, maxPos.y - pageWidth);
      }
      else
      {
        addPoint(maxPos.x - 0, maxPos.y - 0);
      }
    }

    if (reverseSorting == true && secondaryElement != null && secondaryElement.isFirstOnly())
    {
      addAnchor(maxPos.x - 0, minPos.y + 0);
      addLine(maxPos.x - 0, minPos.y + offsetVertical, maxPos.x - 0, minPos.y + offsetVertical + cornerCutSize);
      addLine(maxPos.x - offsetHorizontal, minPos.y + offsetVertical, maxPos.x - offsetHorizontal - cornerCutSize,
          minPos.y + offsetVertical + cornerCutSize);
      addLine(maxPos.x - offsetHorizontal, minPos.y + 0, maxPos.x - offsetHorizontal - cornerCutSize, minPos.y + 0);
      drawRect(maxPos.x, minPos.y, maxPos.x - offsetHorizontal, minPos.y + offsetVertical);
    }
    else
    {
      if (primaryElement != null && primaryElement.isFirstOnly())
      {
        addPoint(maxPos.x - 0, minPos.y + pageWidth);
        addPoint(maxPos.x - pageHeight, minPos.y + pageWidth);
        addPoint(maxPos.x - pageHeight, minPos.y + 0);
      }
      else
      {
        addPoint(maxPos.x - 0, minPos.y + 0);
      }
    }

    if (secondaryElement != null)
    {
      // With a null secondaryElement, the fill and dirty flags are not set here.
      variantCache.setFilled(secondaryElement.isFirst());
      variantCache.setDirty(secondaryElement.isSecond());
    }

    List<PipeLayout> result = new ArrayList<PipeLayout>();
    int groupCount = CollectionUtils.sizeOrZero(productGroups);

    for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex)
    {
      // A null pipeLayout collects from all groups; otherwise only the identical group is used.
      if (pipeLayout == null || pipeLayout == productGroups.get(groupIndex))
      {
        List<PipeLayout> sectionTanks = productGroups.get(groupIndex).collectMatching(printRange, pageDistanceHorizotal,
            pageDistanceVertical, footerHeight, margin, tertiaryElement, secondaryElement, angle, alphabetOrder, reverseSorting,
            cornerCutSize, nodeCache, shapeCache, minPos);

        if (sectionTanks != null)
        {
          result.addAll(sectionTanks);
        }
      }
    }

    // products is replaced by the collected tanks before the flat list is built from them.
    products = result;
    // Entries whose page equals the page of the entry just before them in the same layout are held
    // back here. Only the first entry of each run is sorted, and each held entry is then put back
    // right after its partner. This keeps pairs adjacent, which moveNext, movePrevious,
    // hasNeighbour and switchPair rely on.
    List<PageSheet> doubleVariants = new ArrayList<PageSheet>();
    for (PipeLayout layout : products)
    {
      int size = layout.getProducts().size();
      for (int i = 0; i < size; i++)
      {
        if (i != 0 && layout.getProducts().get(i).getPage() == layout.getProducts().get(i - 1).getPage())
        {
          doubleVariants.add(layout.getProducts().get(i));
        }
        else
        {
          variants.add(layout.getProducts().get(i));
        }
      }
    }

    sortVariants(variants);

    for (int j = 0; j < doubleVariants.size(); j++)
    {
      PageSheet v = doubleVariants.get(j);
      int sec = -1;
      for (int k = 0; k < variants.size(); k++)
      {
        if (variants.get(k).getPage() == v.getPage() && variants.get(k).getStyle() == v.getStyle())
        {
          sec = k;
          break;
        }
      }
      if (sec >= 0)
      {
        // Inserting at sec + 1 puts the entry directly after the first sorted entry with the same
        // page and layout. All held entries of one run land at that same slot, so a run B1, B2, B3
        // comes out as B1, B3, B2. A held entry with no partner in the sorted list is not added
        // back.
        variants.add(sec + 1, v);
      }
    }

    for (int l = 0; l < variants.size(); l++)
    {
      PageSheet v = variants.get(l);
      ParserDebug.logDebug(TAG, "Variantlist Item - " + l + " - " + v.getStyle().getTitle() + " " + v.getLabel() + ", Ist gedreht?: " 
          + v.isVisible());
    }

    return result;
  }

  /**
   * Prüft, ob es einen Tank mit dem Namen gibt.
   *
   * @param name Der Name.
   * @return Gibt true zurück, wenn der Name gefunden wurde.
   */
  private boolean containsName(final String name)
  {
    // Empty names never match. Other names are compared ignoring case against each tank's
    // description, and the assignment ends the loop at the first hit.
    if (StringUtils.isEmpty(name))
    {
      return false;
    }

    List<PipeLayout> tanks = getTanks();
    int tankCount = CollectionUtils.sizeOrZero(tanks);
    boolean found = false;

    for (int tankIndex = 0; tankIndex < tankCount; ++tankIndex)
    {
      if (StringUtils.equalsIgnoreCase(name, tanks.get(tankIndex).getDescription()))
      {
        found = true;
        tankIndex = tankCount;
      }
    }

    return found;
  }

  /**
   * Selects an index.
   * 
   * @param index The new index.
   */
  private void selectIndex(final int index)
  {
    // selectedProduct has to be set before findIndexOfSelected, which reads the selected tank's
    // variants.
    selectedProduct = CollectionUtils.getOrNull(getTanks(), index);
    selectedIndex = findIndexOfSelected();

    updateFilteredItems();
    PipeLayout tank = getSelectedTank();
    input.setText(tank != null ? tank.getDescription() : null);

    if (tank != null)
    {
      tank.selectCurrent(selectedIndex);
    }
  }

  /**
   * Selektiert ein Item mit bestimmten Namen.
   * 
   * @param selection Der String, mit dem nachgeprueft wird
   */
  private void selectByName(final String selection)
  {
    selectIndex(indexOfName(selection));
  }

  /**
   * Filtert die Artikelzusatzteile des ausgewählten Tanks.
   */
  private void updateFilteredItems()
  {
    List<TankInfo> allAccessories = new ArrayList<TankInfo>();
    PipeLayout tank = getSelectedTank();
    List<TankInfo> tankTypes = tank != null ? tank.getPipeTypes() : null;
    int typeCount = CollectionUtils.sizeOrZero(tankTypes);

    // With no types, the accessory list and the tank's items are left as they were, not cleared.
    if (typeCount > 0)
    {
      for (int i = 0; i < typeCount; ++i)
      {
        TankInfo type = tankTypes != null ? tankTypes.get(i) : null;
        String typeId = tankTypes != null ? type.getTankId() : null;
        PageSheet v = tank != null ? tank.getCurrentProduct() : null;
        Page variant = v != null ? v.getPage() : null;
        boolean isVal = StringUtils.equalsAnyOrExact(typeId, "952400", "952402", "952403", "952405", "952406", "952407");

        // && binds tighter than ||, so ids outside the six listed are always kept. A listed id is
        // kept only when the tank is enabled, has a current page, and the page value tied to the
        // id is positive. Those values are page count for 952400, height for 952402/952403, cell
        // width for 952405/952406 and cell height for 952407.
        if (!isVal || tank != null && tank.isEnabled() && variant != null
            && (StringUtils.equalsIgnoreCase(typeId, "952400") && variant.getPageCount() > 0 || StringUtils.equalsAnyOrExact(
                typeId, "952402", "952403") && variant.getHeight() > 0 || StringUtils.equalsAnyOrExact(typeId, "952405", "952406")
                && variant.getCellWidth() > 0 || StringUtils.equalsIgnoreCase(typeId, "952407") && variant.getCellHeight() > 0))
        {
          allAccessories.add(type);
        }
      }

      accessories.clear();
      accessories.addAll(allAccessories);

      if (tank != null)
      {
        tank.setItems(allAccessories);
      }
    }
  }

  /**
   * Draws a rectangle.
   * 
   * @param left The left.
   * @param top The top.
   * @param right The right.
   * @param bottom The bottom.
   */
  private void drawRect(final float left, final float top, final float right, final float bottom)
  {
    // The corners go in the order left/top, right/top, right/bottom, left/bottom, so the four
    // points close into one rectangle.
    variantCache.add(left, top);
    variantCache.add(right, top);
    variantCache.add(right, bottom);
    variantCache.add(left, bottom);
  }

  /**
   * Applies the edge settings.
   * 
   * @param innerMargins The inner margins.
   * @param outerMargins The outer margins.
   * @param bleedMargins The bleed margins.
   */
  private void applyEdgeSettings(final ToggleState innerMargins, final ToggleState outerMargins, final ToggleState bleedMargins)
  {
    input.setTertiaryElement(innerMargins);
    input.setPrimaryElement(outerMargins);
    input.setSecondaryElement(bleedMargins);
  }

  /**
   * Sorts the list {@link PageSheet}.
   * 
   * @param list The elements.
   */
  private void sortVariants(List<PageSheet> list)
  {
    Collections.sort(list, new Comparator<PageSheet>()
    {
      @Override
      public int compare(final PageSheet a, final PageSheet b)
      {
        PipeLayout aParent = a.getStyle();
        PipeLayout bParent = b.getStyle();

        if (aParent == null || bParent == null)
        {
          // Entries without a layout compare equal to everything.
          return 0;
        }

        // Each compare sets the layout's current product to the compared entry before its total
        // width is read. After sorting, a layout's current product is whichever of its entries was
        // compared last.
        aParent.setCurrentProduct(a);
        bParent.setCurrentProduct(b);

        // The width difference is cut to int, so widths less than one unit apart compare equal.
        // For example, 10.4 against 10.9 gives (int) -0.5 = 0, and the stable sort keeps such
        // entries in their input order.
        return (int) (aParent.getTotalWidth() - bParent.getTotalWidth());
      }
    });
  }

  /**
   * Adds a node to the shape.
   * 
   * @param x The x value.
   * @param y The y value.
   */
  private void addAnchor(final float x, final float y)
  {
    pipeCache.add(x, y);
  }

  /**
   * Loads the specified variant.
   * 
   * @param context The context ({@link Context}).
   * @param resetSelection Specifies whether the current selection is resetted.
   */
  private void reloadState(final Context context, final boolean resetSelection)
  {
    float tabEdge = 0;

    // With resetSelection the stored name and page are cleared, so refreshFromSettings falls back
    // to the first sorted variant.
    if (resetSelection == true)
    {
      input.setText(null);
      input.setShowMessage(false);
      input.setTypeMode(null);
    }

    input.resetFlags();
    selectedProduct = null;

    ElementList type = drawState.getFormat();

    input.clearErrorList();

    // Zero margins are replaced by the same defaults resetSettings uses. They are then normalized,
    // and afterwards capped at pipeOffset, pipeLength and pipeRadius.
    if (drawState.getMarginLeft() == 0)
    {
      drawState.setMarginLeft(maxLength);
    }

    if (drawState.getMarginRight() == 0)
    {
      drawState.setMarginRight(maxWidth);
    }

    if (drawState.getMarginTop() == 0)
    {
      drawState.setMarginTop(maxHeight);
    }

    if (drawState.getMarginBottom() == 0)
    {
      drawState.setMarginBottom(angleFactor);
    }

    if (drawState.getHeaderHeight() == 0)
    {
      drawState.setHeaderHeight(minSpacing);
    }

    if (drawState.getFooterHeight() == 0)
    {
      drawState.setFooterHeight(rowSpacing);
    }

    drawState.normalize();

    if (drawState.getMarginLeft() > pipeOffset)
    {
      drawState.setMarginLeft(pipeOffset);
    }

    if (drawState.getMarginRight() > pipeLength)
    {
      drawState.setMarginRight(pipeLength);
    }

    if (drawState.getMarginTop() > pipeRadius)
    {
      drawState.setMarginTop(pipeRadius);
    }

    tabEdge = drawState.getMarginBottom();

    float maxHorizontal = drawState.getMarginLeft();
    float maxVertical = drawState.getMarginRight();
    float pageDistanceHorizotal = drawState.getMarginTop();
    float pageDistanceVertical = drawState.getHeaderHeight();
    float pageHeight = drawState.getFooterHeight();
    boolean isLanscape = drawState.isLandscape();

    input.setValidationTarget(type).setFirstExtent(maxHorizontal).setSecondExtent(maxVertical).setThirdExtent(pageDistanceHorizotal)
        .setRightMargin(pageDistanceVertical).setLeftMargin(pageHeight);

    // In landscape, the bottom margin is capped at pipeFactor before it becomes the print range.
    if (isLanscape == true && tabEdge > pipeFactor)
    {
      drawState.setMarginBottom(pipeFactor);
      tabEdge = pipeFactor;
    }

    float printRange = tabEdge;

    input.setScale(printRange);

    input.setHeightLimit(drawState.getIndent()).setWidthLimit(drawState.getSpacing());
    input.setTopMargin(drawState.getGap()).setBottomMargin(drawState.getOffset());

    float pageWidth = input.getHeightLimit();
    float pageWidth0 = input.getWidthLimit();

    // A limit that reaches the extent is cut to four fifths of it and flagged. With extent 200, a
    // height limit of 200 or 250 becomes 160.
    if (pageWidth >= maxHorizontal)
    {
      drawState.setIndent(maxHorizontal * 4 / 5);
      input.setHeightLimit(drawState.getIndent()).setReportCorner(true);
    }

    if (pageWidth0 >= maxVertical)
    {
      drawState.setSpacing(maxVertical * 4 / 5);
      input.setWidthLimit(drawState.getSpacing()).setReportCorner(true);
    }

    float offsetHorizontal = input.getTopMargin();
    float offsetVertical = input.getBottomMargin();

    // Margins larger than the extent are clamped to the extent itself, not to four fifths, and
    // flagged with reportHeatingRoom.
    if (offsetHorizontal > maxHorizontal)
    {
      drawState.setGap(maxHorizontal);
      input.setTopMargin(drawState.getGap()).setReportHeatingRoom(true);
    }

    if (offsetVertical > maxVertical)
    {
      drawState.setOffset(maxVertical);
      input.setBottomMargin(drawState.getOffset()).setReportHeatingRoom(true);
    }

    // The left margin is clamped only when it exceeds both extents, and then to maxHorizontal.
    if (input.getLeftMargin() > maxHorizontal && input.getLeftMargin() > maxVertical)
    {
      drawState.setFooterHeight(maxHorizontal);
      input.setLeftMargin(drawState.getFooterHeight()).setReportExternalDimensions(true);
    }

    if (input.getRightMargin() > pageDistanceHorizotal)
    {
      drawState.setHeaderHeight(pageDistanceHorizotal);
      input.setRightMargin(drawState.getHeaderHeight()).setReportExternalDimensions(true);
    }

    ToggleState innerPadding = drawState.getInnerMargins();
    ToggleState outerPadding = drawState.getOuterMargins();
    ToggleState bleedPadding = drawState.getBleedMargins();

    applyEdgeSettings(innerPadding, outerPadding, bleedPadding);

    drawState.setIndent(input.getHeightLimit()).setSpacing(input.getWidthLimit()).setGap(input.getTopMargin())
        .setOffset(input.getBottomMargin());

    pageWidth = input.getHeightLimit();
    pageWidth0 = input.getWidthLimit();

    if (pageWidth > 0 && pageWidth0 > 0)
    {
      input.setOverlapCheck(true);
    }
    else
    {
      input.setOverlapCheck(false);
    }

    offsetHorizontal = input.getTopMargin();
    offsetVertical = input.getBottomMargin();

    if (drawState.isLandscape() && offsetHorizontal > 0 && offsetVertical > 0)
    {
      input.setAdditionalCheck(true);
    }
    else
    {
      input.setAdditionalCheck(false);
    }

    boolean duplex = drawState.isDuplex();
    boolean heatingRoom = drawState.isBorderless();

    input.setHeatingRoom(isLanscape).setLimitReduced(duplex).setLimitMinimal(heatingRoom);

    boolean electricHeating = input.hasAnyElement();
    // The arguments are positional and mostly float, so their order is easy to break. The
    // landscape flag goes in as reverseSorting, hasAnyElement as alphabetOrder, pipeFactor as
    // margin and spacingFactor as angle. Only emptiness of the result is checked here.
    boolean result = hasItems(buildPageVariants(drawState.getFormat(), input.getScale(), input.getFirstExtent(), input.getSecondExtent(),
        input.getThirdExtent(), input.getRightMargin(), input.getLeftMargin(), input.getHeightLimit(), input.getWidthLimit(), input.getTopMargin(),
        input.getBottomMargin(), pipeFactor, input.getTertiaryElement(), input.getPrimaryElement(), input.getSecondaryElement(),
        spacingFactor, electricHeating, isLanscape, input.getLimit()));

    input.setEmptyField(result);

    // An empty build also sets clearReport. applyErrors runs last so that it sees every flag set above.
    if (input.isEmptyField() == false)
    {
      input.setClearReport(true);
    }

    refreshFromSettings();
    selectedIndex = findIndexOfSelected();

    if (selectedIndex < 0)
    {
      selectedIndex = 0;
    }

    input.applyErrors(context);
  }

  /**
   * Adds a point to the shape.
   * 
   * @param x The x coordinate.
   * @param y The y coordinate.
   */
  private void addPoint(final float x, final float y)
  {
    // A zero-length line keeps nodeCache and shapeCache in step with the anchor added for a single
    // corner point.
    addLine(x, y, x, y);
    addAnchor(x, y);
  }

  /**
   * Gets the index of name.
   * 
   * @param name The name.
   * @return The index, <code>0</code> if the name is not found or <code>-1</code> if there are no items.
   */
  private int indexOfName(final String name)
  {
    int count = CollectionUtils.sizeOrZero(products);
    int index = 0;

    // The loop header does the whole case-insensitive search. A miss gives 0 when there are tanks
    // and -1 otherwise; for example, names A, B searched for c give 0.
    for (index = 0; index < count && StringUtils.equalsIgnoreCase(products.get(index).getDescription(), name) == false; ++index)
    {
    }

    if (index >= count)
    {
      index = count > 0 ? 0 : -1;
    }

    return index;
  }

  /**
   * Adds a line to the shape.
   * 
   * @param startX The X value of the first point.
   * @param startY The Y value of the first point.
   * @param endX The X value of the second point.
   * @param endY The Y value of the second point.
   */
  private void addLine(final float startX, final float startY, final float endX, final float endY)
  {
    // Start and end points go to separate caches at the same position, so index i in nodeCache and
    // shapeCache describes one segment. Every segment has to add to both caches.
    nodeCache.add(startX, startY);
    shapeCache.add(endX, endY);
  }

  /**
   * Selects the variant.
   * 
   * @param newIndex THe new index.
   */
  private void selectVariant(final int newIndex)
  {
    // When active, newIndex indexes the flat list and may switch the selected tank to the entry's
    // owner. Otherwise it indexes the selected tank's own products. In the active case
    // ArrayList.get throws on an out-of-range index.
    PipeLayout oldTank = getSelectedTank();
    PipeLayout selectedTank = oldTank;

    if (isActive() == true)
    {
      PageSheet v = variants.get(newIndex);

      if (oldTank != v.getStyle())
      {
        // Old tank, new variant active
        selectedProduct = v.getStyle();
        selectedTank = getSelectedTank();
      }
    }

    if (selectedTank != null)
    {
      if (isActive() == true)
      {
        selectedTank.setCurrentProduct(variants.get(newIndex));
      }
      else
      {
        selectedTank.selectCurrent(newIndex);
      }

      PageSheet currentVariant = selectedTank.getCurrentProduct();
      input.setShowMessage(currentVariant != null && currentVariant.isLocked()).setTypeMode(
          currentVariant != null ? currentVariant.getPage() : null);

      updateFilteredItems();
    }
  }

  /**
   * Waehlt die Variante aus, die am besten zur bisher gewaehlten Seite passt.
   */
  private void selectBestMatch()
  {
    // Looks for the first entry whose page name (ignoring case) and page lock match the previous
    // page. From there it prefers the next entry if it has the same name and its lock equals
    // showMessage. It then scans the following run of same-named entries for one with matching lock,
    // fixed state and Page.pagesEqual. Without any name match, the input is reset and entry 0 is
    // chosen.
    Page previous = input.getPipeType();
    String title = previous != null ? previous.getName() : null;
    boolean wraps = previous != null && previous.isLocked();
    boolean isFixed = previous != null && previous.isFixed();

    List<PageSheet> variants = getVariants();
    int variantCount = CollectionUtils.sizeOrZero(variants);
    int newIndex = -1;

    for (int i = 0; i < variantCount; i++)
    {
      Page var = variants.get(i).getPage();
      String varTitle = var != null ? var.getName() : null;
      boolean varWraps = var != null && var.isLocked();

      if (StringUtils.equalsIgnoreCase(varTitle, title) && varWraps == wraps)
      {
        newIndex = i + 1;

        PageSheet v = CollectionUtils.getOrNull(variants, newIndex);
        Page nextPage = v != null ? v.getPage() : null;
        String nextTitle = nextPage != null ? nextPage.getName() : null;
        boolean nextLocked = v != null && v.isLocked();

        if (v != null && StringUtils.equalsIgnoreCase(nextTitle, title) && nextLocked == input.isShowMessage())
        {
          i = newIndex;
        }
        else
        {
          newIndex = i;
        }

        int candidateIndex = i + 1;
        PageSheet following = CollectionUtils.getOrNull(variants, candidateIndex + 1);
        Page followingPage = following != null ? following.getPage() : null;
        String followingTitle = followingPage != null ? followingPage.getName() : null;

        while (candidateIndex < variantCount - 1 && StringUtils.equalsIgnoreCase(followingTitle, title))
        {
          int nextIndex = candidateIndex + 1;
          PageSheet candidate = CollectionUtils.getOrNull(variants, nextIndex);
          Page candidatePage = candidate != null ? candidate.getPage() : null;
          boolean candidateWraps = candidatePage != null && candidatePage.isLocked();
          boolean candidateFixed = candidatePage != null && candidatePage.isFixed();
          boolean candidateLocked = candidate != null && candidate.isLocked();
          String candidateTitle = candidatePage != null ? candidatePage.getName() : null;

          if (candidateWraps == wraps && candidateFixed == isFixed && Page.pagesEqual(candidatePage, previous))
          {
            if (candidateIndex < variantCount - 1 && StringUtils.equalsIgnoreCase(candidateTitle, title) && candidateWraps == wraps
                && candidateFixed == isFixed && Page.pagesEqual(candidatePage, previous) && candidateLocked == input.isShowMessage())
            {
              candidateIndex = nextIndex;
            }

            newIndex = candidateIndex;
            candidateIndex = variantCount;
          }

          candidateIndex++;
          following = CollectionUtils.getOrNull(variants, candidateIndex + 1);
          followingPage = following != null ? following.getPage() : null;
          followingTitle = followingPage != null ? followingPage.getName() : null;
        }

        // Ends the outer loop after the first name match, whether or not the scan found a better
        // entry.
        i = variantCount;
      }
    }

    if (newIndex < 0)
    {
      input.reset();
      newIndex = 0;
    }

    selectVariant(newIndex);
  }

  /**
   * Image Auswahlboxen abfragen und setzen.
   */
  private void refreshFromSettings()
  {
    String title = input.getText();
    boolean exists = StringUtils.isEmpty(title) == false && containsName(title);

    if (exists == true)
    {
      selectByName(input.getText());

      // Without a stored page, the current product's page and lock seed the input before
      // selectBestMatch compares against them.
      if (input.getPipeType() == null)
      {
        PipeLayout tank = getSelectedTank();
        PageSheet v = tank != null ? tank.getCurrentProduct() : null;
        input.setTypeMode(v != null ? v.getPage() : null);
        input.setShowMessage(v != null && v.isLocked());
      }

      selectBestMatch();
    }
    else
    {
      if (StringUtils.isNotEmpty(title) == true)
      {
        // A name that is set but matches no tank sets reportProduct.
        input.setReportProduct(true);
      }

      int productCount = CollectionUtils.sizeOrZero(products);

      if (productCount > 0)
      {
        // With no matching name, the tank owning the first entry of the sorted flat list is
        // chosen, also when not active.
        selectByName(variants.get(0).getStyle().getDescription());
      }
      else
      {
        input.setText(null);
        selectedProduct = null;

        input.setTypeMode(null);
        input.setShowMessage(false);
      }
    }
  }

  @Override
  protected final TankDesignValidator createInput(final boolean baseIsValid)
  {
    return new TankDesignValidator(baseIsValid);
  }

  @Override
  protected final Page createVariant(final Node node)
  {
    return new Page(node);
  }

  @Override
  protected final ElementList createProductGroup(final String groupId, final String groupName)
  {
    return new ElementList(groupId, groupName);
  }

  @Override
  protected final PageGroup createProductNode(Node node)
  {
    return new PageGroup(node);
  }

  /**
   * Gets the group number of the current variant.
   * 
   * @return The group number or <code>-1</code> if there are no variants.
   */
  public final int countGroups()
  {
    PipeLayout currentTank = getSelectedTank();
    List<PageSheet> variants = getVariants();
    int variantCount = CollectionUtils.sizeOrZero(variants);
    PageSheet currentVariant = currentTank != null ? currentTank.getCurrentProduct() : null;
    int groupCount = 0;

    for (int variantIndex = 0; variantIndex < variantCount; ++variantIndex)
    {
      // Counts runs of equal page up to and including the current product, giving its 1-based
      // group number. Pages A, A, B, C with the current product on B give 2. If the current
      // product is not in the list, all runs are counted.
      if (variantIndex == 0 || variants != null && variants.get(variantIndex).getPage() != variants.get(variantIndex - 1).getPage())
      {
        ++groupCount;
      }

      if (variants != null && variants.get(variantIndex) == currentVariant)
      {
        variantIndex = variantCount;
      }
    }

    return variantCount <= 0 ? -1 : groupCount;
  }

  /**
   * Liefert den Anzeigenamen
   * 
   * @return Gibt den Anzeigenamen zurück.
   */
  public final String getDisplayName()
  {
    return StringUtils.isNotEmpty(selectedName) ? selectedName : (settingsUnit);
  }

  /**
   * Gets the currently selected pipe layout.
   * 
   * @return The currently selected pipe layout or <code>null</code> if there is none.
   */
  public final PipeLayout getSelectedTank()
  {
    return selectedProduct;
  }

  /**
   * Gets the items that are currently filtered.
   * 
   * @return The items.
   */
  public final List<TankInfo> getFilteredItems()
  {
    return accessories;
  }

  /**
   * Liefert die Anzahl zu gruppierenden Elementen.
   * 
   * @return Liefert die Anzahl der gruppierten Elemente.
   */
  public final int countVariantGroups()
  {
    List<PageSheet> variants = getVariants();
    int count = CollectionUtils.sizeOrZero(variants);
    int groupCount = 0;

    for (int i = 0; i < count; ++i)
    {
      // Counts runs of equal page: A, A, B, C gives 3, and an empty or null list gives 0.
      if (i == 0 || variants != null && variants.get(i).getPage() != variants.get(i - 1).getPage())
      {
        ++groupCount;
      }
    }

    return groupCount;
  }

  protected final Polygon getQueue()
  {
    return variantCache;
  }

  /**
   * Liefert den Status.
   * 
   * @return Gibt den Status zurück.
   */
  public final PageSetup getDrawState()
  {
    return drawState;
  }

  /**
   * Gets all items.
   * 
   * @return The items.
   */
  public final String[] getTankNames(final Context context)
  {
    // Slot 0 holds the all-tanks entry, so tank i sits at i + 1. Null tanks leave their slot null.
    String[] items = new String[products.size() + 1];

    items[0] = StringUtils.getResourceString(context, R.string.all_tanks);

    for (int listIndex = 0; listIndex < products.size(); ++listIndex)
    {
      PipeLayout tank = CollectionUtils.getOrNull(products, listIndex);

      if (tank != null)
      {
        items[listIndex + 1] = tank.getTitle();
      }
    }

    return items;
  }

  /**
   * Gets the pipe layouts.
   * 
   * @return The pipe layouts.
   */
  public final List<PipeLayout> getTanks()
  {
    return products;
  }

  /**
   * Liefert den Wert des Tanks.
   * 
   * @return Wert des Tanks.
   */
  public final float getTotalValue()
  {
    PipeLayout tank = getSelectedTank();
    int tankItemCount = tank != null ? tank.getItemCount() : 0;
    float totalValue = 0;

    for (int itemIndex = 0; itemIndex < tankItemCount; ++itemIndex)
    {
      TankCalculation pipe = tank.getItemAt(itemIndex);

      // Only items that are enabled and visible and have an info count toward the value.
      if (pipe.isEnabled() == true && pipe.isVisible() == true)
      {
        TankInfo parentArticle = pipe.getInfo();

        if (parentArticle != null)
        {
          totalValue += parentArticle.getValue();
        }
      }
    }

    return totalValue;
  }

  public final ElementList getSection(final int index)
  {
    // index is shifted down by one, matching lists whose slot 0 is the all-entry.
    return CollectionUtils.getOrNull(productGroups, index - 1);
  }

  protected final Polygon getPaintQueue()
  {
    return shapeCache;
  }

  protected final Polygon getFillQueue()
  {
    return pipeCache;
  }

  /**
   * Checks whether the current settings are valid.
   * 
   * @return <code>true</code> if the settings are valid, <code>false</code> otherwise.
   */
  public final boolean hasValidSize()
  {
    // resetSettings sets indent and spacing to 0, so this stays false until both are set again.
    return drawState != null && drawState.getIndent() != 0 && drawState.getSpacing() != 0;
  }

  /**
   * Check whether the element contains pipes at all.
   * 
   * @return <code>true</code> if there are items, <code>false</code> otherwise.
   */
  public final boolean hasTanks()
  {
    return hasItems(products);
  }

  /**
   * Checks whether a neighbour is available.
   * 
   * @return <code>true</code> if a neighbour is available, <code>false</code> otherwise.
   */
  public final boolean hasNeighbour()
  {
    PipeLayout tank = getSelectedTank();
    boolean hasNeighbour = false;

    if (tank != null)
    {
      List<PageSheet> variants = getVariants();
      PageSheet variant = tank.getCurrentProduct();

      if (variants != null && variant != null)
      {
        // A neighbour is an adjacent entry, before or after, on the same page as the current
        // product.
        hasNeighbour = selectedIndex > 0 && variants.get(selectedIndex - 1).getPage() == variant.getPage() || selectedIndex < CollectionUtils.sizeOrZero(variants) - 1 && variants.get(selectedIndex + 1).getPage() == variant.getPage();
      }
    }

    return hasNeighbour;
  }

  /**
   * Liefert, ob es gesetzt wurde
   * 
   * @return Gibt true zurueck, wenn es gesetzt wurde
   */
  public final boolean isActive()
  {
    return autoSelect;
  }

  /**
   * Setzt die Bezeichnung
   * 
   * @param name Die Bezeichnung
   */
  public final void setSelectedName(final String name)
  {
    selectedName = name;
  }

  /**
   * Waehlt das naechste item aus
   * 
   * @return Liefert true, wenn eine Variante ausgewaehlt wurde, sonst false.
   */
  public final boolean moveNext()
  {
    PipeLayout tank = getSelectedTank();

    if (tank != null)
    {
      PageSheet v = tank.getCurrentProduct();
      List<PageSheet> variants = getVariants();

      if (variants != null && v != null)
      {
        if (canMoveNext() == true)
        {
          int variantCount = CollectionUtils.sizeOrZero(variants);

          // A same-page partner right after is passed by moving two. Otherwise the step is one; if
          // that entry's lock differs from the current one and it starts a pair, the step goes on
          // to its partner.
          if (selectedIndex < variantCount - 1 && variants.get(selectedIndex + 1).getPage() == v.getPage())
          {
            selectedIndex = selectedIndex + 1 + 1;
          }
          else
          {
            selectedIndex = selectedIndex + 1;

            if (v.isLocked() != variants.get(selectedIndex).isLocked() && selectedIndex < variantCount - 1
                && variants.get(selectedIndex).getPage() == variants.get(selectedIndex + 1).getPage())
            {
              selectedIndex = selectedIndex + 1;
            }
          }
        }
        else
        {
          // Past the end, selection wraps to entry 0, and true is still returned.
          selectedIndex = 0;
        }

        selectVariant(selectedIndex);

        return true;
      }
    }

    return false;
  }

  /**
   * Waehlt das vorherige item aus
   * 
   * @return true if a variant was selected, otherwise <code>false</code>.
   */
  public final boolean movePrevious()
  {
    PipeLayout tank = getSelectedTank();

    if (tank != null)
    {
      PageSheet v = tank.getCurrentProduct();
      List<PageSheet> variants = getVariants();

      if (variants != null && v != null)
      {
        if (canMovePrevious() == true)
        {
          // If the previous entry is on the current page, both are passed by moving back two.
          if (selectedIndex > 0 && variants.get(selectedIndex - 1).getPage() == v.getPage())
          {
            selectedIndex = selectedIndex - 2;
          }
          else
          {
            selectedIndex = selectedIndex - 1;

            if (v.isLocked() != variants.get(selectedIndex).isLocked() && selectedIndex > 0
                && variants.get(selectedIndex).getPage() == variants.get(selectedIndex - 1).getPage())
            {
              selectedIndex = selectedIndex - 1;
            }
          }
        }
        else
        {
          // Wrapping goes to the last entry, or to the first of a trailing pair when the last two
          // share a page. Example: with 4 entries where 2 and 3 share a page, the result is 2.
          if (variants.size() < 2 || variants.get(variants.size() - 1).getPage() != variants.get(variants.size() - 2).getPage())
          {
            selectedIndex = variants.size() - 1;
          }
          else
          {
            selectedIndex = variants.size() - 2;
          }
        }

        selectVariant(selectedIndex);

        return true;
      }
    }

    return false;
  }

  /**
   * Selektiert und updated
   * 
   * @param index index.
   */
  public final void selectIndexAndRefresh(final int index)
  {
    selectIndex(index);
    updateSelectionState();
  }

  public final boolean switchPair()
  {
    if (hasNeighbour() == true)
    {
      List<PageSheet> variants = getVariants();

      if (variants != null)
      {
        // Goes to the partner: back one if the previous entry shares the page, otherwise forward
        // one.
        selectedIndex = selectedIndex > 0 && variants.get(selectedIndex).getPage() == variants.get(selectedIndex - 1).getPage()
            ? selectedIndex - 1 : selectedIndex + 1;
        selectVariant(selectedIndex);

        return true;
      }
    }

    return false;
  }

  /**
   * Update the settings
   * 
   * @param value The new value.
   */
  public final void setActive(final boolean value)
  {
    // Switching on remaps selectedIndex into the flat list; switching off remaps it into the
    // selected tank's own products.
    if (value != autoSelect)
    {
      autoSelect = value;

      if (value == true)
      {
        selectedIndex = findCurrentIndex();
      }
      else
      {
        PipeLayout tank = getSelectedTank();
        selectedIndex = tank != null ? Math.max(0, tank.getProducts().indexOf(tank.getCurrentProduct())) : 0;
      }
    }
  }

  /**
   * Reset format settings.
   */
  public final void resetSettings()
  {
    selectedName = settingsUnit;

    drawState.setIndent(0).setSpacing(0).setFooterHeight(rowSpacing).setHeaderHeight(minSpacing).setLandscape(false).setGapMm(1)
        .setOffsetMm(1).setDuplex(false).setBorderless(false).setMarginLeft(maxLength).setMarginTop(maxHeight).setMarginRight(maxWidth)
        .setMarginBottom(angleFactor).setFormat(null);
  }

  /**
   * Loads the specified variant.
   * 
   * @param context The context ({@link Context}).
   */
  public final void reload(final Context context)
  {
    reloadState(context, false);
  }

  @Override
  protected final TankInfo createAccessory(String title, DatanormReader reader)
  {
    return new TankInfo(title, reader);
  }
}
