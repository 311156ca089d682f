/*
 * Binds the views of the LayoutIds.settings layout to typed final fields. inflate builds the view
 * tree and hands it to bind. bind finds each of the eleven required children by id and builds the
 * binding only when all are present; otherwise it throws a NullPointerException naming the missing
 * view's resource. getRoot returns the tree's LinearLayout root, so each binding stays tied to the
 * views of one tree.
 */
package ru.garrimex.guitarsongs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.garrimex.guitarsongs.LayoutIds;
import ru.garrimex.guitarsongs.ViewIds;

public final class SettingsBinding implements ViewBinding {
   /**
    * Root of the bound tree; it is final, so a binding never switches to another inflation of the
    * layout.
    */
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final AppCompatButton btnApplyBpm;
   @NonNull
   public final AppCompatCheckBox cbSilent;
   @NonNull
   public final AppCompatEditText etCustomBpm;
   @NonNull
   public final AppCompatTextView tvProInfo;
   /**
    * The three fixed-value buttons are typed RadioButton, while rbCustom is AppCompatRadioButton.
    * bind casts to exactly these classes, so changing a widget's class in the layout means
    * changing its field type too.
    */
   @NonNull
   public final RadioButton rb60;
   @NonNull
   public final RadioButton rb120;
   @NonNull
   public final RadioButton rb30;
   @NonNull
   public final AppCompatRadioButton rbCustom;
   /**
    * rgBPM is looked up by id on its own; bind does not check that the radio buttons sit inside
    * it.
    */
   @NonNull
   public final RadioGroup rgBPM;
   @NonNull
   public final SwitchCompat swEnabled;
   @NonNull
   public final AppCompatTextView tvCustomBpmLabel;

   /**
    * Private, so every instance comes from bind after all eleven lookups succeeded.
    */
   private SettingsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnApplyBpm, @NonNull AppCompatCheckBox cbSilent, @NonNull AppCompatEditText etCustomBpm, @NonNull AppCompatTextView tvProInfo, @NonNull RadioButton rb60, @NonNull RadioButton rb120, @NonNull RadioButton rb30, @NonNull AppCompatRadioButton rbCustom, @NonNull RadioGroup rgBPM, @NonNull SwitchCompat swEnabled, @NonNull AppCompatTextView tvCustomBpmLabel) {
      this.rootView = rootView;
      this.btnApplyBpm = btnApplyBpm;
      this.cbSilent = cbSilent;
      this.etCustomBpm = etCustomBpm;
      this.tvProInfo = tvProInfo;
      this.rb60 = rb60;
      this.rb120 = rb120;
      this.rb30 = rb30;
      this.rbCustom = rbCustom;
      this.rgBPM = rgBPM;
      this.swEnabled = swEnabled;
      this.tvCustomBpmLabel = tvCustomBpmLabel;
   }

   @NonNull
   @Override
   public LinearLayout getRoot() {
      // Narrows ViewBinding's View return type to LinearLayout, the type bind cast the root to.
      return this.rootView;
   }

   /**
    * Inflates with attach false, so inflate returns the layout's own root rather than parent; a
    * non-null parent still supplies layout params for that root.
    */
   @NonNull
   public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(LayoutIds.settings, parent, false);
      // parent is @Nullable, yet calling with attachToParent true and a null parent throws
      // NullPointerException at addView.
      if (attachToParent) {
         parent.addView(root);
      }

      // bind runs after any attach, so a missing view throws with the root already added to
      // parent.
      return bind(root);
   }

   @NonNull
   public static SettingsBinding bind(@NonNull View rootView) {
      // Views are looked up in a fixed order, and each nested if stops at the first null. Example:
      // with cbSilent missing, id is left as ViewIds.cbSilent, etCustomBpm onward are never
      // searched, and control drops to the throw below.
      int id = ViewIds.btnApplyBpm;
      // findChildViewById yields null when no view with the id is found. A view found with another
      // class makes the cast throw ClassCastException, which bind does not catch.
      AppCompatButton btnApplyBpm = (AppCompatButton)ViewBindings.findChildViewById(rootView, id);
      if (btnApplyBpm != null) {
         id = ViewIds.cbSilent;
         AppCompatCheckBox cbSilent = (AppCompatCheckBox)ViewBindings.findChildViewById(rootView, id);
         if (cbSilent != null) {
            id = ViewIds.etCustomBpm;
            AppCompatEditText etCustomBpm = (AppCompatEditText)ViewBindings.findChildViewById(rootView, id);
            if (etCustomBpm != null) {
               id = ViewIds.tvProInfo;
               AppCompatTextView tvProInfo = (AppCompatTextView)ViewBindings.findChildViewById(rootView, id);
               if (tvProInfo != null) {
                  id = ViewIds.rb60;
                  RadioButton rb60 = (RadioButton)ViewBindings.findChildViewById(rootView, id);
                  if (rb60 != null) {
                     id = ViewIds.rb120;
                     RadioButton rb120 = (RadioButton)ViewBindings.findChildViewById(rootView, id);
                     if (rb120 != null) {
                        id = ViewIds.rb30;
                        RadioButton rb30 = (RadioButton)ViewBindings.findChildViewById(rootView, id);
                        if (rb30 != null) {
                           id = ViewIds.rbCustom;
                           AppCompatRadioButton rbCustom = (AppCompatRadioButton)ViewBindings.findChildViewById(rootView, id);
                           if (rbCustom != null) {
                              id = ViewIds.rgBPM;
                              RadioGroup rgBPM = (RadioGroup)ViewBindings.findChildViewById(rootView, id);
                              if (rgBPM != null) {
                                 id = ViewIds.swEnabled;
                                 SwitchCompat swEnabled = (SwitchCompat)ViewBindings.findChildViewById(rootView, id);
                                 if (swEnabled != null) {
                                    id = ViewIds.tvCustomBpmLabel;
                                    AppCompatTextView tvCustomBpmLabel = (AppCompatTextView)ViewBindings.findChildViewById(rootView, id);
                                    if (tvCustomBpmLabel != null) {
                                       // This cast requires the layout's root element to be a
                                       // LinearLayout.
                                       return new SettingsBinding((LinearLayout)rootView, btnApplyBpm, cbSilent, etCustomBpm, tvProInfo, rb60, rb120, rb30, rbCustom, rgBPM, swEnabled, tvCustomBpmLabel);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached only when a lookup returned null; id holds that view's ID, so a missing
      // tvCustomBpmLabel puts its resource name in the message.
      String resourceName = rootView.getResources().getResourceName(id);
      // getResourceName throws Resources.NotFoundException when id has no resource entry, and that
      // exception replaces this one.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }
}
