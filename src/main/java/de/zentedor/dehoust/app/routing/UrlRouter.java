/*
 * Decides whether a link to the .com or .de site can be shown on an in-app screen, and otherwise
 * opens it in a custom tab. openUri and routeUri hand each link to handleUri, which checks the
 * host and scheme against the precompiled patterns. It then walks the path segments, ignoring
 * case, to choose a screen. The open* helpers check ids such as UUIDs, planning aid numbers or a
 * query code before starting a screen, and any false result sends the link to the custom tab. The
 * skipInteraction flag refuses the QR code and Product.aspx routes, so those links also reach the
 * custom tab.
 */
package de.zentedor.dehoust.app.routing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import app.util.CollectionUtils;
import app.util.StringUtils;
import app.customtabs.callback.CustomTabConfigurer.BaseCustomTabLauncher;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.contacts.request.ChildRegionsRequest;
import de.zentedor.dehoust.app.map.MapRegion;
import de.zentedor.dehoust.app.contact.ui.MapFragment;
import de.zentedor.dehoust.app.request.BrochuresRequest;
import de.zentedor.dehoust.app.request.DocumentsRequest;
import de.zentedor.dehoust.app.product.data.explorer.ExplorerRequest;
import de.zentedor.dehoust.app.qrdata.model.QrDataRequest;
import de.zentedor.dehoust.app.qrdata.view.QrDataActivity;
import de.zentedor.dehoust.app.tankdesign.result.TankDesignSubpage;
import de.zentedor.dehoust.app.image.zoom.list.RecyclerListSubpage;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;
import java.util.regex.Pattern;

public final class UrlRouter extends BaseCustomTabLauncher {

   private static final Pattern alphanumPattern;
   private static final Pattern dehoustComHostPattern;
   private static final Pattern dehoustComUrlPattern;
   private static final Pattern dehoustDeHostPattern;
   private static UrlRouter instance;
   private static final Pattern httpSchemePattern = StringUtils.compilePattern("^https?$", 34);
   private static final Pattern uuidPattern;


   static {
      dehoustDeHostPattern = StringUtils.compilePattern("^(?:(?:www|old)\\.)?dehoust\\.de$", 34);
      dehoustComHostPattern = StringUtils.compilePattern("^(?:www\\.)?dehoust\\.com$", 34);
      // Unlike the host patterns, this one is run on a whole URL string: after the .com host there
      // must be the end, ?, / or #, so a longer host that merely starts with the same name does
      // not match.
      dehoustComUrlPattern = StringUtils.compilePattern("^https?:\\/\\/(?:www\\.)?dehoust\\.com(?:$|\\?|\\/|#).*", 34);
      // The \b anchors sit between a hex digit and a hyphen, where a word boundary always holds,
      // so the pattern simply requires hex groups of 8-4-4-4-12, e.g.
      // 123e4567-e89b-12d3-a456-426614174000.
      uuidPattern = StringUtils.compilePattern("^[0-9a-f]{8}\\b-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-\\b[0-9a-f]{12}$", 34);
      // Accepts one or more ASCII letters or digits; handleUri uses it for the bare code path on
      // the .com host.
      alphanumPattern = StringUtils.compilePattern("^[0-9a-zA-Z]+$", 34);
   }

   /**
    * Instances come only from getInstance.
    */
   private UrlRouter() {}

   // Opens known dehoust.com and dehoust.de links inside the app; returns false for any other link.
   private static final boolean handleUri(Context context, Uri uri, boolean skipInteraction) {
      // If the scheme pattern is null, no link is handled here.
      Pattern schemePattern = httpSchemePattern;
      boolean handled = false;
      if(schemePattern == null) {
         return false;
      } else {
         String host = uri.getHost();
         // A link without a host, such as a relative or opaque URI, is never handled.
         if(StringUtils.isNotEmpty(host)) {
            Pattern comHostPattern = dehoustComHostPattern;
            if(comHostPattern != null && comHostPattern.matcher(host).matches()) {
               String scheme = uri.getScheme();
               // On the .com host, only the http and https schemes continue; anything else goes to
               // the custom tab.
               if(!StringUtils.isNotEmpty(scheme) || !httpSchemePattern.matcher(scheme).matches()) {
                  return false;
               }

               List<String> segments = uri.getPathSegments();
               // sizeOrZero counts a null segment list as empty, so a link with no path, like the
               // bare site root, is left to the custom tab.
               int segmentCount = CollectionUtils.sizeOrZero(segments);
               if(segmentCount <= 0) {
                  return false;
               }

               // Only this first segment is trimmed; the later segments are compared and used as
               // they are.
               String firstSegment = StringUtils.trimBoth(segments.get(0));
               if(firstSegment != null && !firstSegment.isEmpty()) {
                  // de-DE is the one language prefix handled here; the section named by the second
                  // segment picks the screen, and a link with no second segment is refused.
                  if(firstSegment.equalsIgnoreCase("de-DE")) {
                     String section;
                     if(segmentCount > 1) {
                        section = segments.get(1);
                     } else {
                        section = null;
                     }

                     if(section != null) {
                        // The three current catalogue sections take the else branch further down,
                        // which opens product details with historical false; the two historical
                        // sections take the inner else branch with historical true.
                        if(!section.equalsIgnoreCase("Produkte") && !section.equalsIgnoreCase("Zubehoer") && !section.equalsIgnoreCase("Ersatzteile")) {
                           // The value 2 is kept for Europa and changed to 1 only for Weltweit.
                           int regionType = 2;
                           if(!section.equalsIgnoreCase("Historische_Produkte") && !section.equalsIgnoreCase("Historisches_Zubehoer")) {
                              // Deutschland opens the map whatever follows it; extra segments are
                              // not checked.
                              if(section.equalsIgnoreCase("Deutschland")) {
                                 MapFragment.startMap(context, MapRegion.mtGermany);
                                 return true;
                              }

                              if(section.equalsIgnoreCase("Europa") || section.equalsIgnoreCase("Weltweit")) {
                                 // Only the two-segment form is accepted; e.g. /de-DE/Weltweit has
                                 // count 2, sets regionType to 1 and starts ChildRegionsRequest
                                 // with de-DE and 1.
                                 if(segmentCount != 2) {
                                    return false;
                                 }

                                 if(!section.equalsIgnoreCase("Europa")) {
                                    regionType = 1;
                                 }

                                 RecyclerListSubpage.startWithObject(context, new ChildRegionsRequest("de-DE", regionType));
                                 return true;
                              }

                              if(section.equalsIgnoreCase("Oeltankauslegung")) {
                                 if(segmentCount != 2) {
                                    return false;
                                 }

                                 TankDesignSubpage.open(context);
                                 return true;
                              }

                              if(section.equalsIgnoreCase("Prospekte")) {
                                 String brochureId;
                                 // The brochure id is the optional third segment; if present it
                                 // must be a UUID, and any segments after it are ignored.
                                 // /de-DE/Prospekte alone passes a null id.
                                 if(segmentCount > 2) {
                                    brochureId = segments.get(2);
                                 } else {
                                    brochureId = null;
                                 }

                                 if(brochureId != null && !isUuid(brochureId)) {
                                    return false;
                                 }

                                 RecyclerListSubpage.startWithObject(context, new BrochuresRequest("de-DE", brochureId));
                                 return true;
                              }

                              // Any section not matched so far is refused.
                              if(!section.equalsIgnoreCase("Preislisten_und_Datanorm") && !section.equalsIgnoreCase("Videos") && !section.equalsIgnoreCase("Peiltabellen")) {
                                 return false;
                              }

                              if(segmentCount != 2) {
                                 return false;
                              }

                              // Preislisten_und_Datanorm maps to 1, Videos to 3 and Peiltabellen
                              // to 4; each is passed with a null third argument.
                              int documentType;
                              if(section.equalsIgnoreCase("Preislisten_und_Datanorm")) {
                                 documentType = 1;
                              } else if(section.equalsIgnoreCase("Videos")) {
                                 documentType = 3;
                              } else {
                                 documentType = 4;
                              }

                              RecyclerListSubpage.startWithObject(context, new DocumentsRequest("de-DE", documentType, null));
                              return true;
                           } else {
                              // Up to four segments are allowed: the prefix, the section, a
                              // product id and one more that is not read. E.g.
                              // /de-DE/Historische_Produkte/<uuid> has count 3 and opens that id
                              // with historical true.
                              if(segmentCount > 4) {
                                 return false;
                              }

                              String productId;
                              if(segmentCount > 2) {
                                 productId = segments.get(2);
                              } else {
                                 productId = null;
                              }

                              boolean opened = openProductDetails(context, "de-DE", productId, true, uri);
                              return opened;
                           }
                        } else {
                           // Same segment limit and id position as the historical branch, but with
                           // historical false; /de-DE/Produkte alone gives a null id.
                           if(segmentCount > 4) {
                              return false;
                           }

                           String productId;
                           if(segmentCount > 2) {
                              productId = segments.get(2);
                           } else {
                              productId = null;
                           }

                           boolean opened = openProductDetails(context, "de-DE", productId, false, uri);
                           if(opened) {
                              handled = true;
                           }

                           return handled;
                        }
                     } else {
                        return false;
                     }
                  } else {
                     // Without the language prefix, only a single all-alphanumeric segment such as
                     // /AB12 is accepted, as a code for the QR data screen with a null language. A
                     // code containing a hyphen, or a path with a second segment, is refused.
                     if(segmentCount == 1) {
                        Pattern codePattern = alphanumPattern;
                        if(codePattern != null && codePattern.matcher(firstSegment).matches()) {
                           // skipInteraction refuses the code, so the caller falls back to the
                           // custom tab instead of launching QrDataActivity.
                           if(skipInteraction) {
                              return false;
                           } else {
                              QrDataActivity.launch(context, new QrDataRequest(null, firstSegment), uri.toString());
                              return true;
                           }
                        }
                     }

                     return false;
                  }
               } else {
                  return false;
               }
            } else {
               Pattern deHostPattern = dehoustDeHostPattern;
               // The .de host applies the same http or https check as the .com host.
               if(deHostPattern != null && deHostPattern.matcher(host).matches()) {
                  String scheme = uri.getScheme();
                  if(StringUtils.isNotEmpty(scheme) && httpSchemePattern.matcher(scheme).matches()) {
                     List<String> segments = uri.getPathSegments();
                     int segmentCount = CollectionUtils.sizeOrZero(segments);
                     String firstSegment;
                     if(segmentCount <= 0) {
                        firstSegment = null;
                     } else {
                        firstSegment = segments.get(0);
                     }

                     if(firstSegment == null) {
                        return false;
                     } else if(firstSegment.equalsIgnoreCase("de")) {
                        String section;
                        if(segmentCount <= 1) {
                           section = null;
                        } else {
                           section = segments.get(1);
                        }

                        if(section == null) {
                           return false;
                        } else {
                           boolean opened;
                           if(section.equalsIgnoreCase("Planungshilfen")) {
                              // At most the prefix, Planungshilfen and one aid id are allowed;
                              // openPlanningAid decides whether that id is known.
                              if(segmentCount > 3) {
                                 return false;
                              }

                              String aidId;
                              if(segmentCount > 2) {
                                 aidId = segments.get(2);
                              } else {
                                 aidId = null;
                              }

                              opened = openPlanningAid(context, aidId);
                              if(opened) {
                                 handled = true;
                              }

                              return handled;
                           } else if(section.equalsIgnoreCase("Produkte")) {
                              // Allows one segment after the category id, which is not read; a
                              // category id that is not a UUID makes openProductsCategory return
                              // false.
                              if(segmentCount > 4) {
                                 return false;
                              }

                              String categoryId;
                              if(segmentCount > 2) {
                                 categoryId = segments.get(2);
                              } else {
                                 categoryId = null;
                              }

                              opened = openProductsCategory(context, categoryId);
                              if(opened) {
                                 handled = true;
                              }

                              return handled;
                           } else if(section.equalsIgnoreCase("Product.aspx") && segmentCount == 2 && openLocalizedPage(context, uri, skipInteraction)) {
                              return true;
                           } else {
                              return false;
                           }
                        }
                     } else {
                        if(firstSegment.equalsIgnoreCase("Planungshilfen")) {
                           if(segmentCount > 2) {
                              return false;
                           }

                           String aidId;
                           if(segmentCount > 1) {
                              aidId = segments.get(1);
                           } else {
                              aidId = null;
                           }

                           // If the aid id is unknown, control falls through to the final return
                           // false.
                           boolean opened = openPlanningAid(context, aidId);
                           if(opened) {
                              return true;
                           }
                        } else if(firstSegment.equalsIgnoreCase("Produkte")) {
                           if(segmentCount > 3) {
                              return false;
                           }

                           String categoryId;
                           if(segmentCount > 1) {
                              categoryId = segments.get(1);
                           } else {
                              categoryId = null;
                           }

                           boolean opened = openProductsCategory(context, categoryId);
                           if(opened) {
                              return true;
                           }
                        } else if(firstSegment.equalsIgnoreCase("Product.aspx") && segmentCount == 1 && openLocalizedPage(context, uri, skipInteraction)) {
                           return true;
                        }

                        return false;
                     }
                  } else {
                     return false;
                  }
               } else {
                  return false;
               }
            }
         } else {
            return false;
         }
      }
   }

   /**
    * A null pattern counts as no match; otherwise the whole sequence must match, not just a part
    * of it.
    */
   private static final boolean isUuid(CharSequence sequence) {
      Pattern pattern = uuidPattern;
      return pattern != null && pattern.matcher(sequence).matches();
   }

   /**
    * Returns true for every link once skipInteraction is false. The c query parameter is trimmed:
    * ?c=AB12 opens the QR data screen with code AB12 and language de-DE. A missing, empty or blank
    * c opens the product explorer with a null id and historical false.
    */
   private static final boolean openLocalizedPage(Context context, Uri uri, boolean skipInteraction) {
      if(skipInteraction) {
         return false;
      } else {
         String code = StringUtils.trimBoth(uri.getQueryParameter("c"));
         if(StringUtils.isEmpty(code)) {
            ExplorerRequest request = new ExplorerRequest("de-DE", null, false);
            RecyclerListSubpage.startWithObject(context, request);
         } else {
            QrDataRequest request = new QrDataRequest("de-DE", code);
            QrDataActivity.launch(context, request, uri.toString());
         }

         return true;
      }
   }

   /**
    * A null aid id or 1 opens the planning tools list, and 4 opens the tank design page; any other
    * value, such as 2, returns false so the link opens in the custom tab.
    */
   private static final boolean openPlanningAid(Context context, String aidId) {
      if(aidId == null || aidId.equalsIgnoreCase("1")) {
         RecyclerListSubpage.startPlanningTools(context);
         return true;
      } else if(aidId.equalsIgnoreCase("4")) {
         TankDesignSubpage.open(context);
         return true;
      } else {
         return false;
      }
   }

   /**
    * The product id must be null or a UUID; e.g. /de-DE/Produkte/abc returns false. A null id is
    * passed on to ExplorerRequest as it is.
    */
   private static final boolean openProductDetails(Context context, String language, String productId, boolean historical, Uri uri) {
      if(productId != null && !isUuid(productId)) {
         return false;
      } else {
         // An invalid "pro" parameter is ignored rather than rejecting the link.
         String selectedId = uri.getQueryParameter("pro");
         if(selectedId != null && !isUuid(selectedId)) {
            selectedId = null;
         }

         // This four-argument constructor also carries the id from the pro parameter, which is
         // null when that parameter is absent or invalid.
         ExplorerRequest request = new ExplorerRequest(language, productId, historical, selectedId);
         RecyclerListSubpage.startWithObject(context, request);
         return true;
      }
   }

   /**
    * No id opens the products list. A non-UUID id returns false so the link falls back.
    */
   private static final boolean openProductsCategory(Context context, String categoryId) {
      if(categoryId == null) {
         RecyclerListSubpage.startProducts(context);
         return true;
      } else if(isUuid(categoryId)) {
         // Category requests always use de-DE and historical false, whether or not the link had
         // the de prefix.
         ExplorerRequest request = new ExplorerRequest("de-DE", categoryId, false);
         RecyclerListSubpage.startWithObject(context, request);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Creates the instance on the first call and returns that same object afterwards; there is no
    * locking around the null check.
    */
   public static final UrlRouter getInstance() {
      if(instance == null) {
         instance = new UrlRouter();
      }

      return instance;
   }

   /**
    * Only the .com pattern is tested, so a .de URL returns false here even though handleUri can
    * route it; a null pattern also gives false.
    */
   public static final boolean isDehoustUrl(CharSequence sequence) {
      Pattern pattern = dehoustComUrlPattern;
      boolean matches;
      if(pattern != null && pattern.matcher(sequence).matches()) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   @Override
   public final void configure(Context context, androidx.browser.customtabs.CustomTabsIntent.Builder builder) {
      // Sets both toolbars to the clr_company colour, hides the URL bar on scroll, shows the page
      // title and adds the default share item.
      int color = ViewUtils.getColor(context, R.color.clr_company);
      builder.enableUrlBarHiding().setShowTitle(true).addDefaultShareMenuItem().setToolbarColor(color).setSecondaryToolbarColor(color);
   }

   @Override
   @SuppressLint({"MissingSuperCall"})
   public final void openUri(Context context, Uri uri) {
      this.routeUri(context, uri, false);
   }

   // Falls back to the custom tab when the link cannot be opened inside the app.
   public final void routeUri(Context context, Uri uri, boolean skipInteraction) {
      // With skipInteraction true, the QR code and Product.aspx links reach the custom tab here
      // rather than an in-app screen.
      if (!handleUri(context, uri, skipInteraction)) {
         super.openUri(context, uri);
      }
   }
}
