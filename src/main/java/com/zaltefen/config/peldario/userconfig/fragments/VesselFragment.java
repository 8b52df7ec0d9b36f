/*
 * Shows and edits a device's vessel settings (name, call sign, type, internal and external antenna
 * position dimensions and an RTCM switch), loaded from the shared AIS data held in a view model.
 * onCreateView fills the widgets, hides parts by product and wires the listeners: the external
 * dimensions and RTCM controls for Class B, and the name, call sign, type and dimension sections
 * for Class A when no password was given. Text watchers clamp each dimension to a per-field
 * maximum and round one-decimal entries up as they are typed. The units control rewrites only the
 * four internal fields between feet and metres. When canProceed is called, the fields are checked
 * by a Class A or Class B validator. On success they are passed to the config listener with
 * internal values in metres, and on failure an error dialog is shown.
 */
package com.zaltefen.config.peldario.userconfig.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.OnAisConfigInteractionListener;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.userconfig.AISDeviceDataStructureViewModel;
import com.zaltefen.config.peldario.userconfig.ClassAVesselInformationValidator;
import com.zaltefen.config.peldario.userconfig.ClassBVesselInformationValidator;
import com.zaltefen.config.peldario.userconfig.OnAisFragmentInteractionListener;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Locale;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;

/**
 * The widget fields are only set in onCreateView and are read again in canProceed, so the view
 * must exist before canProceed is called.
 */
public class VesselFragment extends BaseAisFragment implements View.OnClickListener
{
	/**
	 * Receives the finished vessel data in canProceed. It is set by newInstance or, after
	 * re-creation, taken from the parent fragment in onAttach. If it stays null, canProceed
	 * returns false even for valid input.
	 */
	private OnAisConfigInteractionListener mOnAisConfigInteractionListener;
	private TextView mVesselName;
	private TextView mCallSign;
	private EditText mDimensionIntA;
	private EditText mDimensionIntB;
	private EditText mDimensionIntC;
	private EditText mDimensionIntD;
	private EditText mDimensionExtA;
	private EditText mDimensionExtB;
	private EditText mDimensionExtC;
	private EditText mDimensionExtD;
	private Spinner mVesselType;
	private Switch mUseRtcmSwitch;
	private SegmentedGroup mUnitsControl;
	/**
	 * Feet limits are the metre limits times 3.281, rounded down: 511 × 3.281 = 1676.6 gives 1676,
	 * and 63 × 3.281 = 206.7 gives 206. A and B share one limit, and so do C and D.
	 */
	private static final int DIMENSION_A_MAX_FEET = 1676;
	private static final int DIMENSION_B_MAX_FEET = 1676;
	private static final int DIMENSION_C_MAX_FEET = 206;
	private static final int DIMENSION_D_MAX_FEET = 206;
	/**
	 * Metre limits. The external fields use these in both unit modes, because only the internal
	 * fields follow the units control.
	 */
	private static final int DIMENSION_A_MAX_METRES = 511;
	private static final int DIMENSION_B_MAX_METRES = 511;
	private static final int DIMENSION_C_MAX_METRES = 63;
	private static final int DIMENSION_D_MAX_METRES = 63;
	private String mProductName;
	/**
	 * First two characters of the selected vessel type entry. This, not the spinner position, is
	 * what is sent on proceed.
	 */
	private String mVesselTypeString;
	private boolean mDimensionsInMetres;
	/**
	 * True when the loaded data holds no password. Together with the Class A product name, this
	 * hides the vessel sections and lets canProceed succeed without validating or sending
	 * anything.
	 */
	private boolean mUserDeclinedPasswordEntry;
	private ImageView mHelpIconName;
	private ImageView mHelpIconCallsign;
	private ImageView mHelpIconVesselType;
	private ImageView mHelpIconIntDimensions;
	/**
	 * Tooltip currently open, if any. showHelp closes it before opening another, and hideHelp
	 * closes it on focus changes.
	 */
	private Tooltip mTooltip;
	
	public VesselFragment()
	{
		// Used when the page is re-created; onAttach takes the rest from the parent fragment.
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		// The null check keeps a listener given to newInstance, so only a page re-created through
		// the no-argument constructor picks up the parent fragment here.
		if (mOnAisConfigInteractionListener == null && getParentFragment() instanceof OnAisConfigInteractionListener)
		{
			mOnAisConfigInteractionListener = (OnAisConfigInteractionListener) getParentFragment();
		}
	}

	public VesselFragment(OnAisFragmentInteractionListener listener)
	{
		super(listener);
	}
	
	/**
	 * Sets both listeners and the view model directly on the new instance. The view model field is
	 * inherited from the base class and must be set before onCreateView reads it.
	 */
	public static VesselFragment newInstance(AISDeviceDataStructureViewModel aisDeviceDataStructureViewModel,
	                                         OnAisFragmentInteractionListener onAisFragmentInteractionListener,
	                                         OnAisConfigInteractionListener onAisConfigInteractionListener)
	{
		VesselFragment fragment = new VesselFragment(onAisFragmentInteractionListener);
		fragment.mOnAisConfigInteractionListener = onAisConfigInteractionListener;
		fragment.mAISDeviceDataStructureViewModel = aisDeviceDataStructureViewModel;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vessel, container, false);
		
		mDimensionIntA = view.findViewById(R.id.Entry_AntennaPostionIntA);
		mDimensionIntB = view.findViewById(R.id.Entry_AntennaPostionIntB);
		mDimensionIntC = view.findViewById(R.id.Entry_AntennaPostionIntC);
		mDimensionIntD = view.findViewById(R.id.Entry_AntennaPostionIntD);
		mVesselName = view.findViewById(R.id.Entry_VesselName);
		mVesselType = view.findViewById(R.id.Spinner_VesselType);
		mCallSign = view.findViewById(R.id.Entry_VesselCallsign);
		mDimensionExtA = view.findViewById(R.id.Entry_AntennaPostionExtA);
		mDimensionExtB = view.findViewById(R.id.Entry_AntennaPostionExtB);
		mDimensionExtC = view.findViewById(R.id.Entry_AntennaPostionExtC);
		mDimensionExtD = view.findViewById(R.id.Entry_AntennaPostionExtD);
		mUseRtcmSwitch = view.findViewById(R.id.Switch_RTCM);
		
		// Metres is checked before the change listener is attached, so this initial check converts
		// nothing and the loaded values are shown as metres.
		mUnitsControl = view.findViewById(R.id.SegmentedControl);
		mUnitsControl.check(R.id.unitsMetres);
		
		mUnitsControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
			{
				convertUnitsToMetres(checkedId == R.id.unitsMetres);
			}
		});
		
		// The current value must already be present when the view is created, since its fields are
		// read straight away below.
		mAISDeviceDataStructure = mAISDeviceDataStructureViewModel.getAisDeviceDataStructure().getValue();
		mUserDeclinedPasswordEntry = mAISDeviceDataStructure.getPassword() == null;
		mProductName = mAISDeviceDataStructure.getProductName();

		// Class A with no password hides name, call sign, type and dimensions and shows the
		// declined-password notice instead. The widgets are still filled below, just not visible.
		if (mUserDeclinedPasswordEntry && mProductName.equals(AISDeviceDataStructure.CLASS_A_PRODUCT_NAME)) {
			view.findViewById(R.id.vessel_name_layout).setVisibility(View.GONE);
			view.findViewById(R.id.vessel_callsign_layout).setVisibility(View.GONE);
			view.findViewById(R.id.vessel_type_layout).setVisibility(View.GONE);
			view.findViewById(R.id.vessel_dimensions_layout).setVisibility(View.GONE);
			view.findViewById(R.id.declined_password).setVisibility(View.VISIBLE);
		}
		
		// Watchers are added before the fields are filled, so the setText calls below already pass
		// through clamping and rounding. For example, a stored internal A of 600 is shown as 511.
		setupTextWatchers();
		
		mCallSign.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// On Next from the call sign, the keyboard is closed and the vessel type dropdown
				// is opened instead of moving to another text field.
				if (actionId == EditorInfo.IME_ACTION_NEXT)
				{
					hideKeyboard();
					v.clearFocus();
					mVesselType.requestFocus();
					mVesselType.performClick();
				}
				
				// Returning true marks every editor action from this field as handled, including
				// actions other than Next.
				return true;
			}
		});
		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,
				getResources().getStringArray(R.array.VesselTypes));
		mVesselType.setAdapter(spinnerAdapter);
		// Selection is first reset to entry 0 without animation. It is then moved to the entry
		// whose first two characters match the stored type, or left at entry 0 if none match.
		mVesselType.setSelection(0, false);
		
		mVesselName.setText(mAISDeviceDataStructure.getVesselName());
		mVesselType.setSelection(getIndex(mVesselType, mAISDeviceDataStructure.getVesselType()), false);
		// Taken from the selected entry rather than the stored value, so an unmatched stored type
		// becomes the prefix of entry 0.
		mVesselTypeString = mVesselType.getSelectedItem().toString().substring(0, 2);
		mCallSign.setText(mAISDeviceDataStructure.getCallSign());
		mDimensionIntA.setText(mAISDeviceDataStructure.getDimensionIntA());
		mDimensionIntB.setText(mAISDeviceDataStructure.getDimensionIntB());
		mDimensionIntC.setText(mAISDeviceDataStructure.getDimensionIntC());
		mDimensionIntD.setText(mAISDeviceDataStructure.getDimensionIntD());
		mDimensionExtA.setText(mAISDeviceDataStructure.getDimensionExtA());
		mDimensionExtB.setText(mAISDeviceDataStructure.getDimensionExtB());
		mDimensionExtC.setText(mAISDeviceDataStructure.getDimensionExtC());
		mDimensionExtD.setText(mAISDeviceDataStructure.getDimensionExtD());
		mUseRtcmSwitch.setChecked(mAISDeviceDataStructure.getUseRTCM());
		
		// Class B pages hide the external dimensions and RTCM controls. Their widgets are still
		// filled above and still read in canProceed.
		if (mAISDeviceDataStructure.getProductName().equals(AISDeviceDataStructure.CLASS_B_PRODUCT_NAME))
		{
			view.findViewById(R.id.ExternalLinearLayout).setVisibility(View.GONE);
			mUseRtcmSwitch.setVisibility(View.GONE);
			view.findViewById(R.id.Title_RTCM).setVisibility(View.GONE);
		}
		
		mVesselType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Picking a type updates the stored two-character prefix, then moves focus to
				// internal dimension A and forces the soft keyboard open there.
				mVesselTypeString = parent.getItemAtPosition(position).toString().substring(0, 2);
				mVesselType.clearFocus();
				mDimensionIntA.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mDimensionIntA, InputMethodManager.SHOW_FORCED);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			
			}
		});

		// Each help icon shows its text in a tooltip above the related input. The dimensions
		// tooltip is anchored on internal A.
		mHelpIconName = view.findViewById(R.id.helpIconName);
		mHelpIconName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHelp(getResources().getString(R.string.nameHelp), mVesselName);
			}
		});

		mHelpIconCallsign = view.findViewById(R.id.helpIconCallsign);
		mHelpIconCallsign.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHelp(getResources().getString(R.string.callsignHelp), mCallSign);
			}
		});

		mHelpIconVesselType = view.findViewById(R.id.helpIconVesselType);
		mHelpIconVesselType.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHelp(getResources().getString(R.string.vesselTypeHelp), mVesselType);
			}
		});

		mHelpIconIntDimensions = view.findViewById(R.id.helpIconDimensions);
		mHelpIconIntDimensions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHelp(getResources().getString(R.string.dimensionsHelp), mDimensionIntA);
			}
		});
		
		return view;
	}
	
	/**
	 * Rewrites the four internal fields in place when the units control changes, and external
	 * fields are left alone. Each setText also runs that field's watcher, which already sees the
	 * newly checked unit. For example, 31 m becomes ceil(31 × 3.281 = 101.711) = 102 ft.
	 */
	private void convertUnitsToMetres(boolean metres)
	{
		if (metres) // convert entered values to metres
		{
			mDimensionIntA.setText(feetToMetres(mDimensionIntA.getText().toString()));
			mDimensionIntB.setText(feetToMetres(mDimensionIntB.getText().toString()));
			mDimensionIntC.setText(feetToMetres(mDimensionIntC.getText().toString()));
			mDimensionIntD.setText(feetToMetres(mDimensionIntD.getText().toString()));
		}
		else  // convert entered values to feet
		{
			mDimensionIntA.setText(metresToFeet(mDimensionIntA.getText().toString()));
			mDimensionIntB.setText(metresToFeet(mDimensionIntB.getText().toString()));
			mDimensionIntC.setText(metresToFeet(mDimensionIntC.getText().toString()));
			mDimensionIntD.setText(metresToFeet(mDimensionIntD.getText().toString()));
		}
	}
	
	/**
	 * Multiplies by 3.281 and rounds up to a whole number, so "10" gives ceil(32.81) = 33. Empty
	 * or null text gives "0", and text that is not a number makes parseDouble throw.
	 */
	private String metresToFeet(String metres)
	{
		if(metres != null && metres.length() != 0)
			return Integer.toString((int) Math.ceil(Double.parseDouble(metres) * 3.281d));
		else
			return "0";
	}
	
	/**
	 * Multiplies by 0.305 and rounds up, so "33" gives ceil(10.065) = 11 and "206" gives
	 * ceil(62.83) = 63. Empty or null text gives "0".
	 */
	private String feetToMetres(String feet)
	{
		if(feet != null && feet.length() != 0)
			return Integer.toString((int) Math.ceil(Double.parseDouble(feet) * 0.305d));
		else
			return "0";
	}
	
	/**
	 * Called on every focus change of a dimension field and from hideKeyboard.
	 */
	private void hideHelp()
	{
		if (null != mTooltip)
		{
			mTooltip.close();
		}
	}

	/**
	 * Any open tooltip is closed first. The new one is shown above the given view and hides when
	 * tapped.
	 */
	private void showHelp(String text, View view)
	{
		if (null != mTooltip)
		{
			mTooltip.close();
		}

		mTooltip = Tooltip.on(view)
				.text(text)
				.textColor(getResources().getColor(R.color.colorPopUpText))
				.color(getResources().getColor(R.color.colorPeldaRioWhite))
				.border(getResources().getColor(R.color.controlBackground), 3f)
				.clickToHide(true)
				.arrowSize(30, 25)
				.corner(25)
				.position(Position.TOP)
				.show();
	}

	/**
	 * Returns the field's value for clamping and fixes up the text on the way. Empty text returns
	 * 0. Unparsable text is cleared and returns 0, except a lone ".", which becomes "0." and is
	 * read as 0. Each setText here runs the same watcher again re-entrantly, so an inner call
	 * rewrites the field before the outer call finishes.
	 */
	private float processEditTextInput(EditText editText)
	{
		String entereText = editText.getText().toString();
		Float inputAsFloat;
		
		if (!entereText.equals(""))
		{
			try
			{
				inputAsFloat = Float.parseFloat(entereText);
			} catch (Exception e)
			{
				if (entereText.equals("."))
				{
					editText.setText(String.format(Locale.getDefault(), "%s", "0."));
					editText.setSelection(editText.getText().length());
				} else
				{
					editText.setText(String.format(Locale.getDefault(), "%s", ""));
					editText.setSelection(editText.getText().length());
					return 0.0f;
				}
				
				inputAsFloat = 0.0f;
			}
			
			// A value with exactly one digit after the point is shown rounded up, so "12.3"
			// (length 4, point at index 2) becomes "13" and "1.5" becomes "2". Other shapes, such
			// as "12.", are left as typed.
			if (entereText.length() > 2 && entereText.indexOf(".") == entereText.length() - 2)
			{
				// there is a decimal - round up and display as integer
				editText.setText(String.format(Locale.getDefault(), "%.0f", Math.ceil(inputAsFloat)));
				editText.setSelection(editText.getText().length());
			}
			
			// Read again from the field, because the rounding above may have replaced the text.
			inputAsFloat = Float.parseFloat(editText.getText().toString());
			
			// In feet mode the returned value of an internal dimension is converted to metres and
			// rounded up. For example 100 ft gives 30.5, which becomes 31.
			if (mUnitsControl.getCheckedRadioButtonId() == R.id.unitsFeet && editText != mDimensionExtA
					&& editText != mDimensionExtB && editText != mDimensionExtC && editText != mDimensionExtD) // convert to metres if entered in feet
			{
				inputAsFloat = Float.valueOf(feetToMetres(Float.toString(inputAsFloat)));
			}
			
			return inputAsFloat;
		} else
			return 0.0f;
	}
	
	/**
	 * Raw number in the field with no unit conversion or rounding. The feet limits are compared
	 * against it, since they apply to the value as typed in feet. Empty text counts as 0.
	 */
	private float enteredValue(EditText editText)
	{
		String text = editText.getText().toString();
		return text.equals("") ? 0.0f : Float.parseFloat(text);
	}
	
	/**
	 * One focus listener is shared by all eight dimension fields, and each field gets its own text
	 * watcher with that field's limit.
	 */
	private void setupTextWatchers()
	{
		View.OnFocusChangeListener listener = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean focused)
			{
				// Every focus change closes the help tooltip, and leaving a field also cuts any
				// decimal part from its text.
				hideHelp();
				
				if (!focused)
					validateEditText(view);
			}
		};
		
		mDimensionIntA.setOnFocusChangeListener(listener);
		mDimensionIntB.setOnFocusChangeListener(listener);
		mDimensionIntC.setOnFocusChangeListener(listener);
		mDimensionIntD.setOnFocusChangeListener(listener);
		mDimensionExtA.setOnFocusChangeListener(listener);
		mDimensionExtB.setOnFocusChangeListener(listener);
		mDimensionExtC.setOnFocusChangeListener(listener);
		mDimensionExtD.setOnFocusChangeListener(listener);
		
		mDimensionIntA.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// In metres mode the processed value is checked against 511. In feet mode the raw
				// value is checked against 1676, so typing 1700 sets the text to 1676. The
				// clamping setText runs this watcher again on the limit value.
				Float inputAsFloat = processEditTextInput(mDimensionIntA);
				
				if (mUnitsControl.getCheckedRadioButtonId() == R.id.unitsMetres)
				{
					if (inputAsFloat > DIMENSION_A_MAX_METRES)
					{
						mDimensionIntA.setText(String.valueOf(DIMENSION_A_MAX_METRES));
					}
				} else
				{
					if (enteredValue(mDimensionIntA) > DIMENSION_A_MAX_FEET)
					{
						mDimensionIntA.setText(String.valueOf(DIMENSION_A_MAX_FEET));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		mDimensionIntB.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Same rule as internal A, using the B limits of 511 m and 1676 ft.
				Float inputAsFloat = processEditTextInput(mDimensionIntB);
				
				if (mUnitsControl.getCheckedRadioButtonId() == R.id.unitsMetres)
				{
					if (inputAsFloat > DIMENSION_B_MAX_METRES)
					{
						mDimensionIntB.setText(String.valueOf(DIMENSION_B_MAX_METRES));
					}
				} else
				{
					if (enteredValue(mDimensionIntB) > DIMENSION_B_MAX_FEET)
					{
						mDimensionIntB.setText(String.valueOf(DIMENSION_B_MAX_FEET));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		mDimensionIntC.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Same rule as internal A, using the C limits of 63 m and 206 ft.
				Float inputAsFloat = processEditTextInput(mDimensionIntC);
				
				if (mUnitsControl.getCheckedRadioButtonId() == R.id.unitsMetres)
				{
					if (inputAsFloat > DIMENSION_C_MAX_METRES)
					{
						mDimensionIntC.setText(String.valueOf(DIMENSION_C_MAX_METRES));
					}
				} else
				{
					if (enteredValue(mDimensionIntC) > DIMENSION_C_MAX_FEET)
					{
						mDimensionIntC.setText(String.valueOf(DIMENSION_C_MAX_FEET));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		mDimensionIntD.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Same rule as internal A, using the D limits of 63 m and 206 ft.
				Float inputAsFloat = processEditTextInput(mDimensionIntD);
				
				if (mUnitsControl.getCheckedRadioButtonId() == R.id.unitsMetres)
				{
					if (inputAsFloat > DIMENSION_D_MAX_METRES)
					{
						mDimensionIntD.setText(String.valueOf(DIMENSION_D_MAX_METRES));
					}
				} else
				{
					if (enteredValue(mDimensionIntD) > DIMENSION_D_MAX_FEET)
					{
						mDimensionIntD.setText(String.valueOf(DIMENSION_D_MAX_FEET));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		mDimensionExtA.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// External fields ignore the units control and are always clamped to the metre
				// limit, so 600 becomes 511.
				Float inputAsFloat = processEditTextInput(mDimensionExtA);
				
				if (inputAsFloat > DIMENSION_A_MAX_METRES)
				{
					mDimensionExtA.setText(String.valueOf(DIMENSION_A_MAX_METRES));
				}
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		mDimensionExtB.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Same rule as external A, using the B metre limit.
				Float inputAsFloat = processEditTextInput(mDimensionExtB);
				
				if (inputAsFloat > DIMENSION_B_MAX_METRES)
				{
					mDimensionExtB.setText(String.valueOf(DIMENSION_B_MAX_METRES));
				}
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		mDimensionExtC.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Same rule as external A, using the C metre limit of 63.
				Float inputAsFloat = processEditTextInput(mDimensionExtC);
				
				if (inputAsFloat > DIMENSION_C_MAX_METRES)
				{
					mDimensionExtC.setText(String.valueOf(DIMENSION_C_MAX_METRES));
				}
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		mDimensionExtD.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Same rule as external A, using the D metre limit of 63.
				Float inputAsFloat = processEditTextInput(mDimensionExtD);
				
				if (inputAsFloat > DIMENSION_D_MAX_METRES)
				{
					mDimensionExtD.setText(String.valueOf(DIMENSION_D_MAX_METRES));
				}
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});
	}
	
	/**
	 * Drops everything from the first point on, so "12.7" becomes "12". This truncates, whereas
	 * the watcher rounds up. Only dimension fields have this focus listener, so the cast holds.
	 */
	private void validateEditText(View view)
	{
		EditText editText = (EditText) view;
		String editTextString = editText.getText().toString();
		
		if (editTextString.contains("."))    // we have a decimal
		{
			editText.setText(String.format(Locale.getDefault(), "%s",
					editTextString.substring(0, editTextString.indexOf("."))));
		}
	}
	
	public void hideKeyboard()
	{
		hideHelp();
		// The soft keyboard is hidden for the window of whichever view currently has focus in the
		// activity.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	// returns spinner index from string
	private int getIndex(Spinner spinner, String myString)
	{
		// Compares the first two characters of each entry with the stored type and returns the
		// first match. Every entry must have at least two characters, or substring throws.
		for (int i = 0; i < spinner.getCount(); i++)
		{
			if (spinner.getItemAtPosition(i).toString().substring(0, 2).equals(myString))
			{
				return i;
			}
		}
		
		return 0;   // return default if type not found
	}
	
	/**
	 * Class B products get a validator that sees only the internal dimensions. Any other product
	 * name gets the Class A validator, which also takes the external ones. Both return the Class B
	 * validator's result enum. Fields are passed as displayed, so in feet mode the internal
	 * dimensions are validated as typed in feet.
	 */
	private ClassBVesselInformationValidator.eVesselInformationValidator validateInput()
	{
		if (mAISDeviceDataStructure.getProductName().equals(AISDeviceDataStructure.CLASS_B_PRODUCT_NAME))
		{
			ClassBVesselInformationValidator validator = new ClassBVesselInformationValidator(
					mCallSign.getText().toString(),
					mVesselName.getText().toString(),
					mVesselType.getSelectedItemPosition(),
					mDimensionIntA.getText().toString(),
					mDimensionIntB.getText().toString(),
					mDimensionIntC.getText().toString(),
					mDimensionIntD.getText().toString());
			
			return validator.validate();
		} else
		{
			ClassAVesselInformationValidator validator = new ClassAVesselInformationValidator(
					mCallSign.getText().toString(),
					mVesselName.getText().toString(),
					mVesselType.getSelectedItemPosition(),
					mDimensionIntA.getText().toString(),
					mDimensionIntB.getText().toString(),
					mDimensionIntC.getText().toString(),
					mDimensionIntD.getText().toString(),
					mDimensionExtA.getText().toString(),
					mDimensionExtB.getText().toString(),
					mDimensionExtC.getText().toString(),
					mDimensionExtD.getText().toString());
			
			return validator.validate();
		}
	}
	
	/**
	 * errorMessage is a string resource id, here the id carried by the validator result.
	 */
	private void showDialog(int errorMessage)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
		
		alertDialogBuilder.setTitle(getResources().getString(R.string.DialogError));
		// The error text is used as the dialog message. The button only dismisses the
		// dialog.
		alertDialogBuilder.setMessage(getResources().getString(errorMessage));
		
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		// The message view is looked up after show(), once the dialog has built its content, and
		// then centred.
		TextView messageText = alertDialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}
	
	@Override
	public void onClick(View v)
	{
		// Clearing the focused view also fires the dimension focus listener, which hides help and
		// cuts decimals from the field being left.
		View focusedView = getActivity().getCurrentFocus();
		
		if (focusedView != null)
		{
			focusedView.clearFocus();
		}
	}
	
	@Override
	public boolean canProceed()
	{
		// Class A with no password skips validation and never calls the listener, yet still
		// reports that the page may proceed.
		if (mUserDeclinedPasswordEntry && mProductName.equals(AISDeviceDataStructure.CLASS_A_PRODUCT_NAME))
			return true;

		ClassBVesselInformationValidator.eVesselInformationValidator validatorResponse = validateInput();
		
		if (validatorResponse == ClassBVesselInformationValidator.eVesselInformationValidator.OK)
		{
			// When the result is OK but no config listener is set, the method falls through and
			// returns false without showing a dialog.
			if (mOnAisConfigInteractionListener != null)
			{
				String intA = mDimensionIntA.getText().toString();
				String intB = mDimensionIntB.getText().toString();
				String intC = mDimensionIntC.getText().toString();
				String intD = mDimensionIntD.getText().toString();
				String extA = mDimensionExtA.getText().toString();
				String extB = mDimensionExtB.getText().toString();
				String extC = mDimensionExtC.getText().toString();
				String extD = mDimensionExtD.getText().toString();
				
				// Only the internal dimensions are converted, so 50 ft is sent as ceil(15.25) =
				// "16". External values are passed as typed, since they are always in metres.
				if (mUnitsControl.getCheckedRadioButtonId() == R.id.unitsFeet)
				{
					intA = feetToMetres(intA);
					intB = feetToMetres(intB);
					intC = feetToMetres(intC);
					intD = feetToMetres(intD);
				}
				
				mOnAisConfigInteractionListener.onVesselDataSet(
						mVesselName.getText().toString(),
						mCallSign.getText().toString(),
						mVesselTypeString,
						intA,
						intB,
						intC,
						intD,
						extA,
						extB,
						extC,
						extD,
						mUseRtcmSwitch.isChecked());
				
				return true;
			}
		} else{
			// A failed check shows the error text for that result, and false keeps the page from
			// proceeding.
			showDialog(validatorResponse.id());
		}
		
		return false;
	}
	
	@Override
	public void showReasonAndResolve(StepProceederResolver resolver)
	{
		
	}
	
	@Override
	public void skipPressed()
	{
	
	}
}
