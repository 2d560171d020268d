/*
 * Groups a marker interface for list items with small item and text types built on it. Text comes
 * from an item's own getText or, in ResTextProvider, from a string resource looked up on every
 * call. RouteAction pairs such a text with an action id that it hands to the shared UrlRouter when
 * attached to a Context.
 */
package de.zentedor.dehoust.app.routing;

import android.content.Context;

import app.util.StringUtils;
import app.settings.ContextListener;

import de.zentedor.tools.ui.fragment.DialogDelegate;

public interface Wrapper {

   public static class RouteAction extends TextProvider.ResTextProvider implements ResourceTitled {

      private final int actionId;


      public RouteAction(int textResId, int actionId) {
         super(textResId);
         this.actionId = actionId;
      }

      @Override
      public void onAttached(Context context) {
         // Opening happens on attach, so each attach to a Context asks the router to open the link
         // for actionId again.
         UrlRouter.getInstance().openFromResource(context, this.actionId);
      }
   }

   public static final class ResIdHolder implements Wrapper {

      private final int resId;


      public ResIdHolder(int resId) {
         this.resId = resId;
      }

      public final int getResId() {
         return this.resId;
      }

   }

   public static final class Checks {

      public static final void checkContent(Object content) {
         // Null content throws DialogDelegate with the message no content found; any non-null
         // value passes.
         if(content == null) {
            throw new DialogDelegate("no content found");
         }
      }

      public static final <T> T requireContent(T content) {
         // Returns the same reference, so a check and its use fit in one expression.
         checkContent(content);
         return content;
      }
   }

   public static final class Marker implements Wrapper {

   }

   public interface TextContent extends Wrapper {

      String getText(Context context);
   }

   public interface ResourceTitled extends TextProvider, ContextListener {

   }

   public interface TextProvider extends Wrapper {

      String getText(Context context);

      public static class ResTextProvider implements TextProvider {

         private final int resId;


         public ResTextProvider(int resId) {
            this.resId = resId;
         }

         @Override
         public final String getText(Context context) {
            // The resource is read again on each call through the given Context.
            return StringUtils.getEscapedStringResource(context, this.resId);
         }

      }

      public interface TextSource extends TextProvider {
      }

      public interface CountedText extends TextProvider {
         int getCount();
      }

      public interface ContextualText extends TextProvider {

         String getDescription(Context c);
      }
   }
}
