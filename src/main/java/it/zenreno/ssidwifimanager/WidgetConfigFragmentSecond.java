/*
 * Binds the widget appearance controls (sliders, number boxes, toggle groups, switches, a spinner
 * and color swatches) to the static widgetConfigPrefDataModel held by WidgetConfigureActivity, and
 * mirrors that model in a four-cell preview. Input flows one way: from a control into the model,
 * then into drawAllPreviewItems. updateAllViews flows the other way, pushing every model value
 * back into the controls before redrawing. The flagUpdate field and the sliders' fromUser argument
 * keep these two flows from feeding each other. Confirm and cancel are not handled here; their
 * clicks are relabeled and forwarded to the activity.
 */
package it.zenreno.ssidwifimanager;

import static android.graphics.Typeface.ITALIC;
import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
import static android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
import static it.zenreno.ssidwifimanager.Utils.getBitBooleanValue;
import static it.zenreno.ssidwifimanager.Utils.setBitBooleanValue;
import static it.zenreno.ssidwifimanager.WidgetConfigureActivity.isTabLayoutEnabled;
import static it.zenreno.ssidwifimanager.WidgetConfigureActivity.widgetConfigPrefDataModel;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;

import org.jetbrains.annotations.NotNull;

/**
 * The fragment is the one listener for every control it binds, so most callbacks switch on the
 * view or group id to decide which model field to change.
 */
public class  WidgetConfigFragmentSecond extends Fragment implements View.OnClickListener, Slider.OnChangeListener,
        View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener,
        MaterialButtonToggleGroup.OnButtonCheckedListener, AdapterView.OnItemSelectedListener {

    /**
     * Host activity, captured in onCreateView and null until then. Every dialog and forward in
     * onClick checks it first, and onClick casts it to WidgetConfigureActivity when forwarding.
     */
    public FragmentActivity mainActivity;
    public ImageView imageView1;
    public ImageView imageView2;
    public ImageView imageView3;
    public ImageView imageView4;
    public TextView textView1;
    public TextView textView2;
    public TextView textView3;
    public TextView textViewColorBase;
    public TextView textViewColorOff;
    public TextView textViewColorOn;
    public Slider slider1SizeBitmap;
    public Slider slider2SizeText;
    public Slider slider3MaxSsidLength;
    public Slider slider4SpaceItems;
    public Slider slider5TextWidth;
    /**
     * Five number boxes, each kept in step with the slider for the same setting. They stay null
     * until onViewCreated binds them.
     */
    public EditText iconsizeEditBox = null;
    public EditText spaceitemsEditBox = null;
    public EditText textsizeEditBox = null;
    public EditText textmaxlengthEditBox = null;
    public EditText textwidthEditBox = null;
    /**
     * Text a number box held when it last gained focus, put back if the box is left empty: index 0
     * text size, 1 max length, 2 item spacing, 3 icon size, 4 text width.
     */
    public final String[] previousString = new String[]{"", "", "", "", "", ""};
    public TextView textSwitch1;
    public TextView textSwitch2;
    public TextView textSwitch3;
    public TextView textSwitch4;
    public GridLayout gridLayout;
    public LinearLayout linearLayout1;
    public LinearLayout linearLayout2;
    public LinearLayout linearLayout3;
    public LinearLayout linearLayout4;
    /**
     * The group id decides which setting onButtonChecked changes: bold, italic and underline are
     * flags 0, 1 and 2 of textflags, and the switch group drives hideTextFlag.
     */
    public MaterialButtonToggleGroup toggleGroupBold;
    public MaterialButtonToggleGroup toggleGroupItalic;
    public MaterialButtonToggleGroup toggleGroupUnderline;
    public MaterialButtonToggleGroup toggleGroupSwitch;
    /**
     * In onCheckedChanged, widgetCallSettings maps to emptyareascallsettings and mySwitch to
     * hideSwitchItem.
     */
    public SwitchCompat widgetCallSettings;
    public SwitchCompat mySwitch;
    /**
     * False only while updateAllViews writes model values into the controls. While it is false,
     * the toggle, switch and spinner callbacks return at once, so programmatic changes neither
     * write back into the model nor redraw.
     */
    public boolean flagUpdate = true;
    /**
     * Null until onViewCreated binds it; updateAllViews checks it before setting the selection.
     */
    public Spinner spinner = null;


    /**
     * Runs after onCreateView has inflated the layout and set mainActivity. It only looks up views
     * and attaches listeners; filling them with model values is left to onResume, which the
     * lifecycle calls later.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        MyDebug.Log_d("___FRAGMENT TWO___", "onViewCreated -> " + view.getId() + " - savedInstanceState = " + savedInstanceState);

        // Help and default are handled in this fragment, while onClick forwards confirm and cancel
        // to the activity.
        view.findViewById(R.id.myalertdialog_helpbutton).setOnClickListener(this);
        view.findViewById(R.id.myalertdialog_defaultbutton).setOnClickListener(this);
        view.findViewById(R.id.myalertdialog_cancelbutton).setOnClickListener(this);
        view.findViewById(R.id.myalertdialog_confirmbutton).setOnClickListener(this);

        // Sliders and number boxes come in pairs for the same five settings. The slider listener
        // copies its value into the box, and a box losing focus copies its value into the slider.
        slider1SizeBitmap = view.findViewById(R.id.slider1sizebitmap); //iconsize
        slider2SizeText = view.findViewById(R.id.slider2sizetext); //textsize
        slider3MaxSsidLength = view.findViewById(R.id.slider3maxssidlength); //textmaxlenght
        slider4SpaceItems = view.findViewById(R.id.slider4spaceitems); // space items
        slider5TextWidth = view.findViewById(R.id.slider5textwidth); // text width
        slider1SizeBitmap.addOnChangeListener(this);
        slider2SizeText.addOnChangeListener(this);
        slider3MaxSsidLength.addOnChangeListener(this);
        slider4SpaceItems.addOnChangeListener(this);
        slider5TextWidth.addOnChangeListener(this);

        iconsizeEditBox = view.findViewById(R.id.widgetsizebitmap); //iconsize
        spaceitemsEditBox = view.findViewById(R.id.widgetspaceitems); // space items
        textsizeEditBox = view.findViewById(R.id.widgetsizetext); //textsize
        textmaxlengthEditBox = view.findViewById(R.id.widgetmaxssidlength); //textmaxlenght
        textwidthEditBox = view.findViewById(R.id.widgettextwidth); // text width
        // Focus listeners rather than text watchers, so a box's value is read only when the user
        // leaves it.
        iconsizeEditBox.setOnFocusChangeListener(this);
        spaceitemsEditBox.setOnFocusChangeListener(this);
        textsizeEditBox.setOnFocusChangeListener(this);
        textmaxlengthEditBox.setOnFocusChangeListener(this);
        textwidthEditBox.setOnFocusChangeListener(this);

        widgetCallSettings = view.findViewById(R.id.switchrunsettings);
        mySwitch = view.findViewById(R.id.hideswitch);
        widgetCallSettings.setOnCheckedChangeListener(this);
        mySwitch.setOnCheckedChangeListener(this);

        toggleGroupBold = view.findViewById(R.id.toggleButtonGroup_bold);
        toggleGroupItalic = view.findViewById(R.id.toggleButtonGroup_italic);
        toggleGroupUnderline = view.findViewById(R.id.toggleButtonGroup_underline);
        toggleGroupSwitch = view.findViewById(R.id.toggleButtonGroup_switch);
        toggleGroupBold.addOnButtonCheckedListener(this);
        toggleGroupItalic.addOnButtonCheckedListener(this);
        toggleGroupUnderline.addOnButtonCheckedListener(this);
        toggleGroupSwitch.addOnButtonCheckedListener(this);


        // Clickable color swatches: each opens a color dialog for one model color and shows that
        // color as its background.
        textView1 = view.findViewById(R.id.textView1);
        textView2 = view.findViewById(R.id.textView2);
        textView3 = view.findViewById(R.id.textView3);
        textViewColorBase = view.findViewById(R.id.textViewColorBase);
        textViewColorOff = view.findViewById(R.id.textViewColorOff);
        textViewColorOn = view.findViewById(R.id.textViewColorOn);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textViewColorBase.setOnClickListener(this);
        textViewColorOff.setOnClickListener(this);
        textViewColorOn.setOnClickListener(this);

        //Spinner #1
        spinner = view.findViewById(R.id.grid_spinner_switchcolor);
        spinner.setOnItemSelectedListener(this);

        //preview assignments
        textSwitch1 = view.findViewById(R.id.textSwitch01);
        textSwitch2 = view.findViewById(R.id.textSwitch02);
        textSwitch3 = view.findViewById(R.id.textSwitch03);
        textSwitch4 = view.findViewById(R.id.textSwitch04);

        // Preview views: four cells in a grid, each with an icon and a text, restyled by
        // drawAllPreviewItems.
        gridLayout = view.findViewById(R.id.gridLayout);
        linearLayout1 = view.findViewById(R.id.linearLayoutSwitch01);
        linearLayout2 = view.findViewById(R.id.linearLayoutSwitch02);
        linearLayout3 = view.findViewById(R.id.linearLayoutSwitch03);
        linearLayout4 = view.findViewById(R.id.linearLayoutSwitch04);

        imageView1 = view.findViewById(R.id.imageSwitch01);
        imageView2 = view.findViewById(R.id.imageSwitch02);
        imageView3 = view.findViewById(R.id.imageSwitch03);
        imageView4 = view.findViewById(R.id.imageSwitch04);

        MyDebug.Log_d("___FRAGMENT 2___", "additionalReceivers");

        //InputFilterMinMax filters
        iconsizeEditBox.setFilters(new InputFilter[]{ new Utils.InputFilterMinMax("0", "256")});
        // As for the icon size box, each box gets one min-max filter built from the strings "0"
        // and "256", or "512" for text width.
        textmaxlengthEditBox.setFilters(new InputFilter[]{ new Utils.InputFilterMinMax("0", "256")});
        textwidthEditBox.setFilters(new InputFilter[]{ new Utils.InputFilterMinMax("0", "512")});
        spaceitemsEditBox.setFilters(new InputFilter[]{ new Utils.InputFilterMinMax("0", "256")});
        textsizeEditBox.setFilters(new InputFilter[]{ new Utils.InputFilterMinMax("0", "256")});

        // Enables the text size and item spacing controls whatever the layout declares.
        spaceitemsEditBox.setEnabled(true);
        textsizeEditBox.setEnabled(true);
        slider2SizeText.setEnabled(true);
        slider4SpaceItems.setEnabled(true);
    }

    /**
     * Only called from updateAllViews while flagUpdate is false, so any onButtonChecked raised
     * here is ignored. The group skips check(id) when id is the one it last checked, even if the
     * user has unchecked that button since, so the id is unchecked first.
     */
    public void setToggleButtonCheckedStatus(@NotNull MaterialButtonToggleGroup compound, int id, boolean checked) {
        if(checked) {
            compound.uncheck(id);
            compound.check(id);
        } else {
            compound.uncheck(id);
        }
    }

    /**
     * Applies the model's current look to the preview without touching any control. This is the
     * cheap redraw used after a single control changes.
     */
    private void drawAllPreviewItems() {
        MyDebug.Log_d("___FRAGMENT 2___", "drawAllPreviewItems start");

        // set preview icon
        if(mainActivity != null) {
            // Icons need a context, so they are skipped while mainActivity is null; the text,
            // padding and colors below are still applied.
            WidgetConfigPreviewFrame.setPreviewIcon(mainActivity, widgetConfigPrefDataModel, imageView1, imageView2, imageView3, imageView4);
        }

        // Text, styling and max width are set first, and the text size is applied on top of them
        // after.
        setPreviewText(textSwitch1);
        setPreviewText(textSwitch2);
        setPreviewText(textSwitch3);
        setPreviewText(textSwitch4);

        //set textsize
        if(widgetConfigPrefDataModel.textsize > 0) {
            // Text size is in sp: a positive textsize is used as is, zero falls back to 12 sp, and
            // a negative value leaves each preview text at its current size.
            textSwitch1.setTextSize(TypedValue.COMPLEX_UNIT_SP, widgetConfigPrefDataModel.textsize);
            textSwitch2.setTextSize(TypedValue.COMPLEX_UNIT_SP, widgetConfigPrefDataModel.textsize);
            textSwitch3.setTextSize(TypedValue.COMPLEX_UNIT_SP, widgetConfigPrefDataModel.textsize);
            textSwitch4.setTextSize(TypedValue.COMPLEX_UNIT_SP, widgetConfigPrefDataModel.textsize);
        } else
        if(widgetConfigPrefDataModel.textsize == 0) {
            textSwitch1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textSwitch2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textSwitch3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textSwitch4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        //set spaceitems (left-right and top-bottom)
        linearLayout1.setPadding(widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems);
        // setPadding takes pixels, so spaceitems is applied raw on all four sides of each cell, as
        // for the first cell. textwidth, by contrast, is converted from dp in setPreviewText.
        linearLayout2.setPadding(widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems);
        linearLayout3.setPadding(widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems);
        linearLayout4.setPadding(widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems,
                widgetConfigPrefDataModel.spaceitems);

        // The grid background uses the picker color; each preview text takes the text background
        // and foreground colors.
        gridLayout.setBackgroundColor(widgetConfigPrefDataModel.currentPickerColor);
        textSwitch1.setBackgroundColor(widgetConfigPrefDataModel.currentTextBackColor);
        textSwitch2.setBackgroundColor(widgetConfigPrefDataModel.currentTextBackColor);
        textSwitch3.setBackgroundColor(widgetConfigPrefDataModel.currentTextBackColor);
        textSwitch4.setBackgroundColor(widgetConfigPrefDataModel.currentTextBackColor);
        textSwitch1.setTextColor(widgetConfigPrefDataModel.currentTextForeColor);
        textSwitch2.setTextColor(widgetConfigPrefDataModel.currentTextForeColor);
        textSwitch3.setTextColor(widgetConfigPrefDataModel.currentTextForeColor);
        textSwitch4.setTextColor(widgetConfigPrefDataModel.currentTextForeColor);

        MyDebug.Log_d("___FRAGMENT 2___", "drawAllPreviewItems end");
    }

    /**
     * Resets every model field this fragment edits to Utils.getDefaultWidgetValues (indices 0 to
     * 12 in field order) and the three booleans to false. It then calls updateAllViews so the
     * controls and preview show the defaults. The color dialogs use the same indices 0 to 5 as
     * their default colors.
     */
    private void restoreAllValues() {
        widgetConfigPrefDataModel.currentPickerColor = Utils.getDefaultWidgetValues(0);
        widgetConfigPrefDataModel.currentTextForeColor = Utils.getDefaultWidgetValues(1);
        widgetConfigPrefDataModel.currentTextBackColor = Utils.getDefaultWidgetValues(2);
        widgetConfigPrefDataModel.currentSwitchColorBase = Utils.getDefaultWidgetValues(3);
        widgetConfigPrefDataModel.currentSwitchColorOff = Utils.getDefaultWidgetValues(4);
        widgetConfigPrefDataModel.currentSwitchColorOn = Utils.getDefaultWidgetValues(5);
        widgetConfigPrefDataModel.currentSwitchColorMethod = Utils.getDefaultWidgetValues(6);
        widgetConfigPrefDataModel.iconsize = Utils.getDefaultWidgetValues(7);
        widgetConfigPrefDataModel.textsize = Utils.getDefaultWidgetValues(8);
        widgetConfigPrefDataModel.textmaxlength = Utils.getDefaultWidgetValues(9);
        widgetConfigPrefDataModel.spaceitems = Utils.getDefaultWidgetValues(10);
        widgetConfigPrefDataModel.textwidth = Utils.getDefaultWidgetValues(11);
        widgetConfigPrefDataModel.textflags = Utils.getDefaultWidgetValues(12);
        // These three flags have no default table entry and are reset directly.
        widgetConfigPrefDataModel.hideTextFlag = false;
        widgetConfigPrefDataModel.hideSwitchItem = false;
        widgetConfigPrefDataModel.emptyareascallsettings = false;
        updateAllViews();
    }

    /**
     * Builds one preview label from a fixed 26-letter sample, so the effect of the length limit,
     * styles and width is visible.
     */
    @SuppressLint("NewApi")
    private void setPreviewText(@NotNull TextView textItem) {
        //set preview text/image
        if(widgetConfigPrefDataModel.hideTextFlag) {
            // GONE rather than INVISIBLE, so a hidden label takes no space and the cell shrinks to
            // its icon.
            textItem.setVisibility(View.GONE);
        } else {
            textItem.setVisibility(View.VISIBLE);
            String previewString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            // Zero means no length limit and the full sample is shown. A positive limit passes the
            // sample through WidgetUtils.abbreviateString with "..." as the marker.
            if(widgetConfigPrefDataModel.textmaxlength > 0) {
                previewString = WidgetUtils.abbreviateString("ABCDEFGHIJKLMNOPQRSTUVWXYZ", "...",0, widgetConfigPrefDataModel.textmaxlength);
            }
            SpannableString newPreviewString = new SpannableString(previewString);
            // Each style flag adds its own span over the whole string. Bold and italic spans
            // stack, so flags 0 and 1 together render bold italic.
            if(getBitBooleanValue(widgetConfigPrefDataModel.textflags, 0 )) {
                newPreviewString.setSpan(new StyleSpan(Typeface.BOLD), 0, previewString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(getBitBooleanValue(widgetConfigPrefDataModel.textflags,1 )) {
                newPreviewString.setSpan(new StyleSpan(ITALIC), 0, previewString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(getBitBooleanValue(widgetConfigPrefDataModel.textflags,2 )) {
                newPreviewString.setSpan(new UnderlineSpan(), 0, previewString.length(), SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textItem.setText(newPreviewString);

            if(widgetConfigPrefDataModel.textwidth > 0) {
                //convert dps to px
                int dps = widgetConfigPrefDataModel.textwidth;
                float scale = getResources().getDisplayMetrics().density;
                // Rounds to the nearest pixel: textwidth 33 dp on a 1.5 density screen gives 33 *
                // 1.5 + 0.5 = 50 px.
                int width = (int) (dps * scale + 0.5f);
                textItem.setMaxWidth(width);
            } else {
                // A width of zero means no limit. Integer.MAX_VALUE lifts any max width set on
                // this view by an earlier redraw.
                textItem.setMaxWidth(Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Pushes every model value into the controls, then redraws the preview. This is the full
     * refresh used on resume, on restore and after a color dialog confirms.
     */
    private void updateAllViews() {
        try {
            MyDebug.Log_d("___FRAGMENT 2___", "updateAllViews");
            // Cleared before any setter, so the toggle, switch and spinner callbacks triggered
            // below are ignored. Sliders need no guard because a programmatic setValue arrives
            // with fromUser false.
            flagUpdate = false;
            // Material Slider.setValue throws if the value is outside the slider's range or off
            // its step. The catch below then logs, skips the remaining setters and the redraw, and
            // restores flagUpdate.
            slider1SizeBitmap.setValue(widgetConfigPrefDataModel.iconsize );
            slider3MaxSsidLength.setValue(widgetConfigPrefDataModel.textmaxlength);
            slider5TextWidth.setValue(widgetConfigPrefDataModel.textwidth);

            // setText on the boxes does not fire their focus listeners, so previousString is left
            // as it was.
            iconsizeEditBox.setText(String.valueOf(widgetConfigPrefDataModel.iconsize));
            textmaxlengthEditBox.setText(String.valueOf(widgetConfigPrefDataModel.textmaxlength));
            textwidthEditBox.setText(String.valueOf(widgetConfigPrefDataModel.textwidth));
            textsizeEditBox.setText(String.valueOf(widgetConfigPrefDataModel.textsize));
            spaceitemsEditBox.setText(String.valueOf(widgetConfigPrefDataModel.spaceitems));
            slider2SizeText.setValue(widgetConfigPrefDataModel.textsize);
            slider4SpaceItems.setValue(widgetConfigPrefDataModel.spaceitems);

            // Flags 0, 1 and 2 of textflags map to bold, italic and underline, matching
            // onButtonChecked and setPreviewText.
            setToggleButtonCheckedStatus(toggleGroupBold, R.id.ToggleButtonBold,  getBitBooleanValue(widgetConfigPrefDataModel.textflags,0 ));
            setToggleButtonCheckedStatus(toggleGroupItalic, R.id.ToggleButtonItalic, getBitBooleanValue(widgetConfigPrefDataModel.textflags,1 ));
            setToggleButtonCheckedStatus(toggleGroupUnderline, R.id.ToggleButtonUnderline, getBitBooleanValue(widgetConfigPrefDataModel.textflags,2 ));
            setToggleButtonCheckedStatus(toggleGroupSwitch, R.id.ToggleButtonTextImage, widgetConfigPrefDataModel.hideTextFlag);
            // The spinner position is the color method index itself. If the selection callback
            // arrives after flagUpdate is back to true, onItemSelected sees the same position and
            // does nothing.
            if(spinner != null) {
                spinner.setSelection(widgetConfigPrefDataModel.currentSwitchColorMethod);
            }

            widgetCallSettings.setChecked(widgetConfigPrefDataModel.emptyareascallsettings);
            mySwitch.setChecked(widgetConfigPrefDataModel.hideSwitchItem);

            // Swatch backgrounds show the current colors, which are also the colors each dialog
            // starts from.
            textView1.setBackgroundColor(widgetConfigPrefDataModel.currentPickerColor);
            textView2.setBackgroundColor(widgetConfigPrefDataModel.currentTextForeColor);
            textView3.setBackgroundColor(widgetConfigPrefDataModel.currentTextBackColor);
            textViewColorBase.setBackgroundColor(widgetConfigPrefDataModel.currentSwitchColorBase);
            textViewColorOff.setBackgroundColor(widgetConfigPrefDataModel.currentSwitchColorOff);
            textViewColorOn.setBackgroundColor(widgetConfigPrefDataModel.currentSwitchColorOn);
            // Set back to true before the redraw, which does not read it.
            flagUpdate = true;
            drawAllPreviewItems();

        } catch (Exception e) {
            MyDebug.Log_d("", "updateAllViews Exception = " + e.getMessage());
            // Restored on failure too; otherwise every later toggle, switch and spinner change
            // would be dropped.
            flagUpdate = true;
        }
    }

    /**
     * Records a style or hide-text change in the model and redraws only the preview. The group id,
     * not checkedId, picks the field, since each group maps to one setting.
     */
    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if(flagUpdate) {
            MyDebug.Log_d("___onButtonChecked FRAGMENT 2___", String.valueOf(checkedId));
            switch (group.getId()) {
                case R.id.toggleButtonGroup_bold:
                    //change flags bolditalic
                    widgetConfigPrefDataModel.textflags = setBitBooleanValue(widgetConfigPrefDataModel.textflags, 0, isChecked);
                    break;
                case R.id.toggleButtonGroup_italic:
                    //change flags bolditalic
                    widgetConfigPrefDataModel.textflags = setBitBooleanValue(widgetConfigPrefDataModel.textflags, 1, isChecked);
                    break;
                case R.id.toggleButtonGroup_underline:
                    //change flags underline
                    widgetConfigPrefDataModel.textflags = setBitBooleanValue(widgetConfigPrefDataModel.textflags, 2, isChecked);
                    break;
                case R.id.toggleButtonGroup_switch:
                    // When checked, the preview text is hidden, because setPreviewText sets it
                    // GONE.
                    widgetConfigPrefDataModel.hideTextFlag = isChecked;
                    break;
                default:
                    // Unknown groups return before the redraw.
                    return;
            }
            //update all views after hiding text and image
            drawAllPreviewItems();
        }
    }

    /**
     * Stores the two switch values in the model only; neither affects the preview, so no redraw
     * follows.
     */
    @Override
    public void onCheckedChanged(@NotNull CompoundButton buttonView, boolean isChecked) {
        if(flagUpdate) {
            MyDebug.Log_d("___FRAGMENT 2 - onCheckedChanged_____", String.valueOf(buttonView));
            switch (buttonView.getId()) {
                case R.id.switchrunsettings:
                    widgetConfigPrefDataModel.emptyareascallsettings = isChecked;
                    break;
                case R.id.hideswitch:
                    widgetConfigPrefDataModel.hideSwitchItem = isChecked;
                    break;
                default:
            }
        }
    }

    /**
     * Dispatches clicks by view id: help opens a web view dialog, default restores defaults, each
     * swatch opens a color dialog, and confirm and cancel are forwarded to the activity.
     */
    @Override
    public void onClick(@NotNull View view)
    {
        int viewId = view.getId();
        MyDebug.Log_d("___ONCLICK FRAGMENT 2___", String.valueOf(viewId));
        // Local variable with the same name as the field. It holds the field cast to
        // WidgetConfigureActivity and is used only in the forwarding cases.
        WidgetConfigureActivity mainActivity;
        switch (view.getId()) {
            case R.id.myalertdialog_helpbutton:
                if(this.mainActivity != null) {
                    // Titles come from two string resources; the dialog is skipped when there is
                    // no host activity.
                    new WebviewDialog()
                            .performAlertDialogMessageWebview(this.mainActivity, getString(R.string.WidgetPreferencesWindow), getString(R.string.ActionBarSubtitle_WidgetPrefWindow));
                }
                return;
            case R.id.myalertdialog_defaultbutton:
                restoreAllValues();
                return;
            case R.id.textView1:
                if(this.mainActivity != null) {
                    // The dialog starts at the current model color, with default index 0 as its
                    // default. OK stores the picked color and runs the full updateAllViews so both
                    // the swatch and the preview change. Cancel leaves the model as it was.
                    WidgetColorDialog pickerColor = new WidgetColorDialog(this.mainActivity, widgetConfigPrefDataModel.currentPickerColor, Utils.getDefaultWidgetValues(0), true, getString(R.string.widgetconfig_iconcolorpicker), new WidgetColorDialog.OnColorPickerListener() {
                        @Override
                        public void onOk(WidgetColorDialog dialog, int colorPicker) {
                            widgetConfigPrefDataModel.currentPickerColor = colorPicker;
                            updateAllViews();
                        }
                        @Override
                        public void onCancel(WidgetColorDialog dialog) {

                        }
                    });
                    pickerColor.show();
                }
                return;

            case R.id.textView2:
                if(this.mainActivity != null) {
                    // Same pattern as the first swatch, for the text foreground color with default
                    // index 1.
                    WidgetColorDialog pickerColor2 = new WidgetColorDialog(this.mainActivity, widgetConfigPrefDataModel.currentTextForeColor, Utils.getDefaultWidgetValues(1), true, getString(R.string.widgetconfig_icontextforecolorpicker), new WidgetColorDialog.OnColorPickerListener() {
                        @Override
                        public void onOk(WidgetColorDialog dialog, int colorPicker) {
                            widgetConfigPrefDataModel.currentTextForeColor = colorPicker;
                            updateAllViews();
                        }
                        @Override
                        public void onCancel(WidgetColorDialog dialog) {

                        }
                    });
                    pickerColor2.show();
                }
                return;
            case R.id.textView3:
                if(this.mainActivity != null) {
                    // Same pattern for the text background color, default index 2.
                    WidgetColorDialog pickerColor3 = new WidgetColorDialog(this.mainActivity, widgetConfigPrefDataModel.currentTextBackColor, Utils.getDefaultWidgetValues(2), true, getString(R.string.widgetconfig_icontextbackcolorpicker), new WidgetColorDialog.OnColorPickerListener() {
                        @Override
                        public void onOk(WidgetColorDialog dialog, int colorPicker) {
                            widgetConfigPrefDataModel.currentTextBackColor = colorPicker;
                            updateAllViews();
                        }
                        @Override
                        public void onCancel(WidgetColorDialog dialog) {

                        }
                    });
                    pickerColor3.show();
                }
                return;
            case R.id.textViewColorBase:
                if(this.mainActivity != null) {
                    // Same pattern for the switch base color, default index 3.
                    WidgetColorDialog pickerColorBase = new WidgetColorDialog(this.mainActivity, widgetConfigPrefDataModel.currentSwitchColorBase, Utils.getDefaultWidgetValues(3), true, getString(R.string.widgetconfig_switchcolorbasepicker), new WidgetColorDialog.OnColorPickerListener() {
                        @Override
                        public void onOk(WidgetColorDialog dialog, int colorPicker) {
                            widgetConfigPrefDataModel.currentSwitchColorBase = colorPicker;
                            updateAllViews();

                        }
                        @Override
                        public void onCancel(WidgetColorDialog dialog) {

                        }
                    });
                    pickerColorBase.show();
                }
                return;
            case R.id.textViewColorOff:
                if(this.mainActivity != null) {
                    // Same pattern for the switch off color, default index 4.
                    WidgetColorDialog pickerColor2 = new WidgetColorDialog(this.mainActivity, widgetConfigPrefDataModel.currentSwitchColorOff, Utils.getDefaultWidgetValues(4), true, getString(R.string.widgetconfig_switchcoloroffpicker), new WidgetColorDialog.OnColorPickerListener() {
                        @Override
                        public void onOk(WidgetColorDialog dialog, int colorPicker) {
                            widgetConfigPrefDataModel.currentSwitchColorOff = colorPicker;
                            updateAllViews();
                        }
                        @Override
                        public void onCancel(WidgetColorDialog dialog) {

                        }
                    });
                    pickerColor2.show();
                }
                return;
            case R.id.textViewColorOn:
                if(this.mainActivity != null) {
                    // Same pattern for the switch on color, default index 5.
                    WidgetColorDialog pickerColor3 = new WidgetColorDialog(this.mainActivity, widgetConfigPrefDataModel.currentSwitchColorOn, Utils.getDefaultWidgetValues(5), true, getString(R.string.widgetconfig_switchcoloronpicker), new WidgetColorDialog.OnColorPickerListener() {
                        @Override
                        public void onOk(WidgetColorDialog dialog, int colorPicker) {
                            widgetConfigPrefDataModel.currentSwitchColorOn = colorPicker;
                            updateAllViews();
                        }
                        @Override
                        public void onCancel(WidgetColorDialog dialog) {

                        }
                    });
                    pickerColor3.show();
                }
                return;
            case R.id.add_button:
            case R.id.myalertdialog_confirmbutton:
                // Rewrites the clicked view's id to R.id.add_button before forwarding, so the
                // activity's onClick handles it as its add button. The new id stays on the view,
                // so later clicks on the same button arrive as add_button; that is why both ids
                // share this branch.
                view.setId(R.id.add_button);
                mainActivity = (WidgetConfigureActivity) this.mainActivity;
                if(mainActivity != null) mainActivity.onClick(view);
                return;
            case R.id.myalertdialog_cancelbutton:
                // Cancel is likewise given the activity's cancel id before forwarding.
                view.setId(R.id.widgetconfig_cancelbuttonid);
                mainActivity = (WidgetConfigureActivity) this.mainActivity;
                if(mainActivity != null) mainActivity.onClick(view);
                return;
            default:
        }
    }

    /**
     * Captures the host activity before inflating. attachToRoot is false because the fragment
     * manager adds the returned view to the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.mainActivity = this.getActivity();
        return inflater.inflate(R.layout.widget_config_pref_dialog, container, false);
    }

    /**
     * Commits a number box when it loses focus. On focus gain it saves the box text in its
     * previousString slot. On focus loss it parses the text into the model, moves the matching
     * slider and redraws. For example, a text size box showing 14 that the user empties and leaves
     * is reset to 14 and the model is unchanged; typing 20 instead sets textsize and the slider to
     * 20.
     */
    @Override
    public void onFocusChange(@NotNull View view, boolean hasFocus) {
        MyDebug.Log_d("___FRAGMENT 2 - onFocusChange_____", String.valueOf(view));
        switch (view.getId()) {
            case R.id.widgetsizetext: //text size
                if (!hasFocus) {
                    String textSize = String.valueOf(textsizeEditBox.getText());
                    // An empty box gets back the text it had on focus (which may be empty too);
                    // any other text is parsed.
                    if (textSize.length() != 0) {
                        widgetConfigPrefDataModel.textsize = Integer.parseInt(textSize);
                        // Slider.setValue reports fromUser false, so onValueChange does not write
                        // the box back.
                        slider2SizeText.setValue(widgetConfigPrefDataModel.textsize);
                        drawAllPreviewItems();
                    } else {
                        textsizeEditBox.setText(previousString[0], TextView.BufferType.NORMAL);
                        return;
                    }
                } else {
                    previousString[0] = String.valueOf(textsizeEditBox.getText());
                    return;
                }
                break;

            // This case and the ones below repeat the text size steps for their own field, slider
            // and previousString slot.
            case R.id.widgetmaxssidlength: //maxssid lenght
                if (!hasFocus) {
                    String textMaxssidLength = String.valueOf(textmaxlengthEditBox.getText());
                    if (textMaxssidLength.length() != 0) {
                        widgetConfigPrefDataModel.textmaxlength = Integer.parseInt(textMaxssidLength);
                        slider3MaxSsidLength.setValue(widgetConfigPrefDataModel.textmaxlength);
                        drawAllPreviewItems();
                    } else {
                        textmaxlengthEditBox.setText(previousString[1], TextView.BufferType.NORMAL);
                        return;
                    }
                } else {
                    previousString[1] = String.valueOf(textmaxlengthEditBox.getText());
                    return;
                }
                break;

            case R.id.widgetspaceitems: // spaceitems
                if (!hasFocus) {
                    String widgetSpaceItems = String.valueOf(spaceitemsEditBox.getText());
                    if (widgetSpaceItems.length() != 0) {
                        widgetConfigPrefDataModel.spaceitems = Integer.parseInt(widgetSpaceItems);
                        slider4SpaceItems.setValue(widgetConfigPrefDataModel.spaceitems);
                        drawAllPreviewItems();
                    } else {
                        spaceitemsEditBox.setText(previousString[2], TextView.BufferType.NORMAL);
                        return;
                    }
                } else {
                    previousString[2] = String.valueOf(spaceitemsEditBox.getText());
                    return;
                }
                break;

            case R.id.widgetsizebitmap: // icon size
                if (!hasFocus) {
                    String iconSizeValue = String.valueOf(iconsizeEditBox.getText());
                    if (iconSizeValue.length() != 0) {
                        widgetConfigPrefDataModel.iconsize = Integer.parseInt(iconSizeValue);
                        slider1SizeBitmap.setValue(widgetConfigPrefDataModel.iconsize);
                        drawAllPreviewItems();
                    } else {
                        iconsizeEditBox.setText(previousString[3], TextView.BufferType.NORMAL);
                        return;
                    }
                } else {
                    previousString[3] = String.valueOf(iconsizeEditBox.getText());
                    return;
                }
                break;

            case R.id.widgettextwidth: //text width
                if (!hasFocus) {
                    String widgetTextWidth = String.valueOf(textwidthEditBox.getText());
                    if (widgetTextWidth.length() != 0) {
                        widgetConfigPrefDataModel.textwidth = Integer.parseInt(widgetTextWidth);
                        slider5TextWidth.setValue(widgetConfigPrefDataModel.textwidth);
                        drawAllPreviewItems();
                    } else {
                        textwidthEditBox.setText(previousString[4], TextView.BufferType.NORMAL);
                        return;
                    }
                } else {
                    previousString[4] = String.valueOf(textwidthEditBox.getText());
                    return;
                }
                break;

            default:
                // Other views have no numeric value to commit.
                return;
        }
    }

    /**
     * Stores the spinner position as currentSwitchColorMethod and redraws the preview only when it
     * differs from the stored value, so reselecting the same item costs nothing.
     */
    @Override
    public void onItemSelected(@NotNull AdapterView<?> parent, View view, int position, long id) {
        if(flagUpdate) {
            MyDebug.Log_d("Spinner item string", (String) parent.getItemAtPosition(position));
            MyDebug.Log_d("Spinner item position", String.valueOf(position));
            MyDebug.Log_d("Spinner item id", String.valueOf(id));
            MyDebug.Log_d("currentSpinnerSelection", String.valueOf(widgetConfigPrefDataModel.currentSwitchColorMethod));
            if(position != widgetConfigPrefDataModel.currentSwitchColorMethod) {
                widgetConfigPrefDataModel.currentSwitchColorMethod = position;
                drawAllPreviewItems();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Refreshes every control from the shared model each time the fragment resumes, so the
     * controls match whatever the model holds at that point.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyDebug.Log_d("___secondFragment____", "onResume");
        // With the tab layout enabled, the refresh is posted to run after the current message
        // instead of right away.
        if(isTabLayoutEnabled) {
            updateAllViewsWithThread();
        } else {
            updateAllViews();
        }

        MyDebug.Log_d("___secondFragment____", "onResume Finished");
    }

    /**
     * new Handler() binds to the calling thread's Looper, so updateAllViews still runs on that
     * thread, but only after the current message has finished. No new thread is started.
     */
    public void updateAllViewsWithThread() {
        new Handler().post(()-> updateAllViews());
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
    }

    /**
     * Handles slider drags only. fromUser is false for setValue calls from updateAllViews and
     * onFocusChange, which keeps those calls from looping back. The float is truncated to int
     * (12.7 stores 12), then the matching box text is set and the preview redrawn.
     */
    @Override
    public void onValueChange(@NotNull Slider slider, float value, boolean fromUser) {
        if(fromUser) {
            MyDebug.Log_d("___FRAGMENT 2 - onValueChange_____", String.valueOf(slider));
            switch (slider.getId()) {
                case R.id.slider1sizebitmap: //icon size
                    widgetConfigPrefDataModel.iconsize = (int) value;
                    // Setting the text does not change focus, so the box's focus listener and
                    // previousString slot are untouched.
                    iconsizeEditBox.setText(String.valueOf(widgetConfigPrefDataModel.iconsize), TextView.BufferType.EDITABLE);
                    break;
                case R.id.slider2sizetext: //text size
                    widgetConfigPrefDataModel.textsize = (int) value;
                    textsizeEditBox.setText(String.valueOf(widgetConfigPrefDataModel.textsize), TextView.BufferType.EDITABLE);
                    break;
                case R.id.slider3maxssidlength: //maxssid lenght
                    widgetConfigPrefDataModel.textmaxlength = (int) value;
                    textmaxlengthEditBox.setText(String.valueOf(widgetConfigPrefDataModel.textmaxlength), TextView.BufferType.EDITABLE);
                    break;
                case R.id.slider4spaceitems: //space items
                    widgetConfigPrefDataModel.spaceitems = (int) value;
                    spaceitemsEditBox.setText(String.valueOf(widgetConfigPrefDataModel.spaceitems), TextView.BufferType.EDITABLE);
                    break;
                case R.id.slider5textwidth: //text width
                    widgetConfigPrefDataModel.textwidth = (int) value;
                    textwidthEditBox.setText(String.valueOf(widgetConfigPrefDataModel.textwidth), TextView.BufferType.EDITABLE);
                    break;
                default:
                // Unknown sliders return before the redraw.
                return;
            }
            drawAllPreviewItems();
        }
    }
}
