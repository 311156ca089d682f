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

/**
 * Holds the settings layout's views, all non-null once bind succeeds; the root is the layout's
 * LinearLayout.
 */
public final class SettingsBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final AppCompatButton confirmButton;
   @NonNull
   public final AppCompatCheckBox currentCheckBox;
   @NonNull
   public final AppCompatEditText enteredText;
   @NonNull
   public final AppCompatTextView headerTextView;
   @NonNull
   public final RadioButton localeOneRadioButton;
   @NonNull
   public final RadioButton localeTwoRadioButton;
   @NonNull
   public final RadioButton localeZeroRadioButton;
   @NonNull
   public final AppCompatRadioButton localeZeroRadioButtonOne;
   @NonNull
   public final RadioGroup localeZeroRadioGroup;
   @NonNull
   public final SwitchCompat localeZeroSwitch;
   @NonNull
   public final AppCompatTextView textTextView;

   private SettingsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton confirmButton, @NonNull AppCompatCheckBox currentCheckBox, @NonNull AppCompatEditText enteredText, @NonNull AppCompatTextView headerTextView, @NonNull RadioButton localeOneRadioButton, @NonNull RadioButton localeTwoRadioButton, @NonNull RadioButton localeZeroRadioButton, @NonNull AppCompatRadioButton localeZeroRadioButtonOne, @NonNull RadioGroup localeZeroRadioGroup, @NonNull SwitchCompat localeZeroSwitch, @NonNull AppCompatTextView textTextView) {
      this.rootView = rootView;
      this.confirmButton = confirmButton;
      this.currentCheckBox = currentCheckBox;
      this.enteredText = enteredText;
      this.headerTextView = headerTextView;
      this.localeOneRadioButton = localeOneRadioButton;
      this.localeTwoRadioButton = localeTwoRadioButton;
      this.localeZeroRadioButton = localeZeroRadioButton;
      this.localeZeroRadioButtonOne = localeZeroRadioButtonOne;
      this.localeZeroRadioGroup = localeZeroRadioGroup;
      this.localeZeroSwitch = localeZeroSwitch;
      this.textTextView = textTextView;
   }

   @NonNull
   @Override
   public LinearLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflates without attaching so the call returns the inflated root, not the parent;
      // attaching inside inflate would hand bind the parent instead.
      View root = inflater.inflate(LayoutIds.settings, parent, false);
      // parent must be non-null when attachToParent is true; it may be null otherwise.
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   /**
    * Requires every listed child ID under rootView; the first one missing, in the order checked
    * below, fails the whole bind.
    */
   @NonNull
   public static SettingsBinding bind(@NonNull View rootView) {
      // id is reassigned before each lookup so that, on failure, it still names the view that was
      // not found.
      int id = ViewIds.confirmButton;
      // A view of the wrong class at an ID throws ClassCastException here instead of the
      // missing-view error.
      AppCompatButton confirmButton = (AppCompatButton)ViewBindings.findChildViewById(rootView, id);
      if (confirmButton != null) {
         id = ViewIds.currentCheckBox;
         AppCompatCheckBox currentCheckBox = (AppCompatCheckBox)ViewBindings.findChildViewById(rootView, id);
         if (currentCheckBox != null) {
            id = ViewIds.enteredText;
            AppCompatEditText enteredText = (AppCompatEditText)ViewBindings.findChildViewById(rootView, id);
            if (enteredText != null) {
               id = ViewIds.headerTextView;
               AppCompatTextView headerTextView = (AppCompatTextView)ViewBindings.findChildViewById(rootView, id);
               if (headerTextView != null) {
                  id = ViewIds.localeOneRadioButton;
                  RadioButton localeOneRadioButton = (RadioButton)ViewBindings.findChildViewById(rootView, id);
                  if (localeOneRadioButton != null) {
                     id = ViewIds.localeTwoRadioButton;
                     RadioButton localeTwoRadioButton = (RadioButton)ViewBindings.findChildViewById(rootView, id);
                     if (localeTwoRadioButton != null) {
                        id = ViewIds.localeZeroRadioButton;
                        RadioButton localeZeroRadioButton = (RadioButton)ViewBindings.findChildViewById(rootView, id);
                        if (localeZeroRadioButton != null) {
                           id = ViewIds.localeZeroRadioButtonOne;
                           AppCompatRadioButton localeZeroRadioButtonOne = (AppCompatRadioButton)ViewBindings.findChildViewById(rootView, id);
                           if (localeZeroRadioButtonOne != null) {
                              id = ViewIds.localeZeroRadioGroup;
                              RadioGroup localeZeroRadioGroup = (RadioGroup)ViewBindings.findChildViewById(rootView, id);
                              if (localeZeroRadioGroup != null) {
                                 id = ViewIds.localeZeroSwitch;
                                 SwitchCompat localeZeroSwitch = (SwitchCompat)ViewBindings.findChildViewById(rootView, id);
                                 if (localeZeroSwitch != null) {
                                    id = ViewIds.textTextView;
                                    AppCompatTextView textTextView = (AppCompatTextView)ViewBindings.findChildViewById(rootView, id);
                                    if (textTextView != null) {
                                       // rootView must be a LinearLayout or this cast throws.
                                       return new SettingsBinding((LinearLayout)rootView, confirmButton, currentCheckBox, enteredText, headerTextView, localeOneRadioButton, localeTwoRadioButton, localeZeroRadioButton, localeZeroRadioButtonOne, localeZeroRadioGroup, localeZeroSwitch, textTextView);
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
      // textTextView puts its resource name in the message.
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }
}
