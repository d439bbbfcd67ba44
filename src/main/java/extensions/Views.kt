/*
 * Extension functions that let a View reach resources, its hosting AppCompatActivity, intent
 * extras, the activity's preferences, dialogs, pickers, snackbars, toasts and the soft keyboard.
 * They also wrap Android listener interfaces in Kotlin lambdas. Every helper that needs the
 * activity goes through the activity property, which reads the view's context, so those calls work
 * only while that context is, or directly wraps, an AppCompatActivity. Some listener helpers
 * replace the view's single listener of that kind, while others add one more; the Observable
 * versions register a listener per subscription, and the text and page versions remove it again on
 * dispose.
 */
package extensions

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.dev.franek.pavol.ceskoslovenskeradia.R
import com.google.android.material.snackbar.Snackbar

import io.reactivex.Observable

import java.util.Calendar
import java.util.Date

/**
 * Returns a resolved color value, not the resource id, looked up through the view's context.
 */
fun View.color(id: Int) = ContextCompat.getColor(context, id)

/**
 * The !! turns a null drawable into a NullPointerException, so callers get a non-null Drawable.
 */
fun View.drawable(id: Int) = ContextCompat.getDrawable(context, id)!!

/**
 * Returns the dimension in pixels as a Float, already scaled by the display metrics and not
 * rounded.
 */
fun View.dimen(id: Int) = resources.getDimension(id)

fun View.string(id: Int) = resources.getString(id)

/**
 * The resource text is filled by Kotlin's String.format, so placeholders such as %1$s in the
 * resource take their values from params in order.
 */
fun View.string(id: Int, vararg params: Any) = resources.getString(id).format(*params)

/**
 * The count picks the plural form for the current locale, and params fill that form's
 * placeholders, so pass the count in params too if the text shows the number.
 */
fun View.plural(id: Int, count: Int, vararg params: Any) = resources.getQuantityString(id, count, *params)

fun View.stringArray(id: Int) = resources.getStringArray(id)

fun View.beVisible() {
    visibility = View.VISIBLE
}

/**
 * INVISIBLE hides the view but it still takes its space in layout, unlike beGone.
 */
fun View.beInvisible() {
    visibility = View.INVISIBLE
}

fun View.beGone() {
    visibility = View.GONE
}



/**
 * Replaces any earlier click listener, and the clicked view is not passed to the action.
 */
fun View.onClick(action: () -> Unit) {
    setOnClickListener {
        action()
    }
}

/**
 * Sets GONE on each view in the list; an empty list changes nothing.
 */
fun List<View>.beGone() {
    forEach { it.visibility=View.GONE }
}



/**
 * Only a change to checked runs the action, and unchecking is ignored; this replaces any earlier
 * checked-change listener.
 */
fun CompoundButton.onChecked(action: () -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked ->
        if (isChecked) action()

    }
}

/**
 * Sets the view's single touch listener, and the coordinates are relative to the view and
 * truncated toward zero.
 */
fun View.onTouchUp(action: (x:Int,y:Int) -> Unit) {
    setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            action(event.x.toInt(),event.y.toInt())
        }
        // Returning true consumes every touch event, not just ACTION_UP, so the view's own click
        // and long-click handling no longer sees them.
        true
    }
}
/**
 * Uses the same touch listener slot as onTouchUp, so calling both leaves only the later one
 * active.
 */
fun View.onTouchDown(action: (x:Int,y:Int) -> Unit) {
    setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            action(event.x.toInt(),event.y.toInt())
        }
        true
    }
}

/**
 * Runs when focus is gained, not when it is lost, and replaces any earlier focus listener.
 */
fun View.onFocused(action: () -> Unit) {
    setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus) action()
    }
}

/**
 * Scales by densityDpi/160 and truncates. At 480 dpi, px(16) = 16 * 3.0 = 48; at 420 dpi, px(10) =
 * 26.25, giving 26.
 */
fun View.px(dp: Int): Int = ((dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt())

/**
 * Inverse of px with the same truncation. At 480 dpi, dp(48) = 16 and dp(50) = 16.67, giving 16,
 * so a round trip can lose up to one unit.
 */
fun View.dp(px: Int): Int = ((px / (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt())

/**
 * Checks the context and at most one ContextWrapper level under it. Any other context, or a
 * wrapper whose base is not an AppCompatActivity, makes the cast throw ClassCastException.
 */
inline val View.activity: AppCompatActivity
    get() {
        var ctx = context
        return (if (ctx is AppCompatActivity) ctx else (ctx as ContextWrapper).baseContext) as AppCompatActivity
    }

/**
 * A is reified, so A::class.java names the target of the explicit Intent; the start goes through
 * the view's context, not the activity property.
 */
inline fun <reified A : Activity> View.start() {
    context.startActivity(Intent(context, A::class.java))
}

/**
 * config runs on the intent before the start, so extras and flags set there are sent.
 */
inline fun <reified A : Activity> View.start(config: Intent.() -> Unit) {
    val intent = Intent(context, A::class.java)
    intent.config()
    context.startActivity(intent)
}

/**
 * resultCode is passed as the request code of startActivityForResult on the hosting activity, and
 * that value comes back in its onActivityResult.
 */
inline fun <reified A : Activity> View.startForResult(resultCode: Int) {
    activity.startActivityForResult(Intent(context, A::class.java), resultCode)
}

inline fun <reified A : Activity> View.startForResult(resultCode: Int, config: Intent.() -> Unit) {
    val intent = Intent(context, A::class.java)
    intent.config()
    activity.startActivityForResult(intent, resultCode)
}

/**
 * CLEAR_TASK together with NEW_TASK ends the activities of the existing task and makes T the root
 * of a fresh task.
 */
inline fun <reified T : Activity> View.startClearTask(config: Intent.() -> Unit = {}) {
    val intent = Intent(context, T::class.java)
    // Flags are set before config runs, so config can or more flags in. Assigning flags inside
    // config would drop both of these.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    intent.config()
    context.startActivity(intent)
}



/**
 * Only sets RESULT_OK with an Intent that config can fill with extras; the activity is not
 * finished here, and the result is delivered once it finishes.
 */
fun View.resultOK(config: Intent.() -> Unit = {}) {
    val intent = Intent()

    config(intent)

    activity.setResult(Activity.RESULT_OK, intent)
}

/**
 * Same as resultOK but with RESULT_CANCELED; the data intent is sent even when config adds
 * nothing.
 */
fun View.resultCanceled(config: Intent.() -> Unit = {}) {
    val intent = Intent()

    config(intent)

    activity.setResult(Activity.RESULT_CANCELED, intent)
}

/**
 * Adds rather than replaces a listener, so each call stacks another pair of callbacks, and they
 * stay registered.
 */
fun View.onAttachState(onAttach: () -> Unit, onDetach: () -> Unit) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(v: View?) {
            onDetach()
        }

        override fun onViewAttachedToWindow(v: View?) {
            onAttach()
        }
    })
}

/**
 * Calls back at once if the view already has a size, then again on the next pre-draw if the size
 * there differs from what the listener has recorded.
 */
fun View.onMeasure(callback: (w: Int, h: Int) -> Unit) {
    val width = width
    val height = height
    if (width > 0 && height > 0)
        callback(width, height)
    val listener = object : ViewTreeObserver.OnPreDrawListener {
        // Both start at zero, so the first pre-draw reports any non-zero size.
        var h = 0
        var w = 0

        override fun onPreDraw(): Boolean {
            if (this@onMeasure.width != w || this@onMeasure.height != h) {
                w = this@onMeasure.width
                h = this@onMeasure.height
                callback(w, h)
            }
            // The listener removes itself after its first pre-draw whether or not the size
            // changed, so later resizes are not reported.
            viewTreeObserver.removeOnPreDrawListener(this)
            // Returning true lets that draw go ahead.
            return true
        }
    }
    viewTreeObserver.addOnPreDrawListener(listener)
}

/**
 * attachToRoot is false, so parent only supplies layout params for the inflated root, and the
 * caller must add the view itself.
 */
fun ViewGroup.inflate(id: Int, parent: ViewGroup = this): View =
        LayoutInflater.from(context).inflate(id, parent, false)

/**
 * The cast throws ClassCastException if the layout root is not of type A.
 */
inline fun <reified A : View> ViewGroup.inflateView(id: Int, parent: ViewGroup = this): A =
        LayoutInflater.from(context).inflate(id, parent, false) as A

/**
 * defaultVal is returned only when the extra is absent. A present extra is read with the getter's
 * own fallback, so one stored under another type gives 0.0.
 */
fun View.intentDouble(key: String, defaultVal: Double? = null): Double? =
        if (activity.intent.hasExtra(key)) activity.intent.getDoubleExtra(key, 0.0) else defaultVal
fun View.intentLong(key: String, defaultVal: Long? = null): Long? =
        if (activity.intent.hasExtra(key)) activity.intent.getLongExtra(key, 0L) else defaultVal
fun View.intentInt(key: String, defaultVal: Int? = null): Int? =
        if (activity.intent.hasExtra(key)) activity.intent.getIntExtra(key, 0) else defaultVal
fun View.intentFloat(key: String, defaultVal: Float? = null): Float? =
        if (activity.intent.hasExtra(key)) activity.intent.getFloatExtra(key, 0F) else defaultVal
fun View.intentString(key: String, defaultVal: String? = null): String? =
        if (activity.intent.hasExtra(key)) activity.intent.getStringExtra(key) else defaultVal
fun View.intentBool(key: String, defaultVal: Boolean? = null): Boolean? =
        if (activity.intent.hasExtra(key)) activity.intent.getBooleanExtra(key, false) else defaultVal

/**
 * With a non-null default, these overloads are chosen over the nullable ones because Double is
 * more specific than Double?, so the result needs no unwrapping.
 */
fun View.intentDouble(key: String, defaultVal: Double): Double =
        if (activity.intent.hasExtra(key)) activity.intent.getDoubleExtra(key, 0.0) else defaultVal
fun View.intentLong(key: String, defaultVal: Long): Long =
        if (activity.intent.hasExtra(key)) activity.intent.getLongExtra(key, 0L) else defaultVal
fun View.intentInt(key: String, defaultVal: Int): Int =
        if (activity.intent.hasExtra(key)) activity.intent.getIntExtra(key, 0) else defaultVal
fun View.intentFloat(key: String, defaultVal: Float): Float =
        if (activity.intent.hasExtra(key)) activity.intent.getFloatExtra(key, 0F) else defaultVal
fun View.intentBool(key: String, defaultVal: Boolean): Boolean =
        if (activity.intent.hasExtra(key)) activity.intent.getBooleanExtra(key, false) else defaultVal

/**
 * apply writes to disk in the background, and a read right after already sees the new value.
 */
fun View.preferenceLongPut(key: String, value: Long) = activity.preferences.edit().putLong(key, value).apply()
/**
 * contains tells an absent key apart from a stored 0, so null means absent.
 */
fun View.preferenceLong(key: String): Long? =
        if (activity.preferences.contains(key)) activity.preferences.getLong(key, 0) else null

/**
 * Without a contains check, an absent key and a stored value equal to defaultVal cannot be told
 * apart.
 */
fun View.preferenceLong(key: String, defaultVal: Long): Long =
        activity.preferences.getLong(key, defaultVal)

fun View.preferenceIntPut(key: String, value: Int) = activity.preferences.edit().putInt(key, value).apply()
fun View.preferenceInt(key: String): Int? =
        if (activity.preferences.contains(key)) activity.preferences.getInt(key, 0) else null

fun View.preferenceInt(key: String, defaultVal: Int): Int =
        activity.preferences.getInt(key, defaultVal)

fun View.preferenceFloatPut(key: String, value: Float) = activity.preferences.edit().putFloat(key, value).apply()
fun View.preferenceFloat(key: String): Float? =
        if (activity.preferences.contains(key)) activity.preferences.getFloat(key, 0F) else null

fun View.preferenceFloat(key: String, defaultVal: Float): Float =
        activity.preferences.getFloat(key, defaultVal)

fun View.preferenceStringPut(key: String, value: String) = activity.preferences.edit().putString(key, value).apply()
/**
 * Returns null when the key is absent.
 */
fun View.preferenceString(key: String): String? =
        if (activity.preferences.contains(key)) activity.preferences.getString(key, null) else null

fun View.preferenceString(key: String, defaultVal: String): String =
        activity.preferences.getString(key, defaultVal)!!

fun View.preferenceBoolPut(key: String, value: Boolean) = activity.preferences.edit().putBoolean(key, value).apply()
fun View.preferenceBool(key: String): Boolean? =
        if (activity.preferences.contains(key)) activity.preferences.getBoolean(key, false) else null

fun View.preferenceBool(key: String, defaultVal: Boolean): Boolean =
        activity.preferences.getBoolean(key, defaultVal)

/**
 * commit writes synchronously and returns whether the write succeeded, unlike the put helpers
 * above, which use apply and return Unit.
 */
fun View.preferenceRemove(key: String) = activity.preferences.edit().remove(key).commit()

/**
 * Snackbar.make searches up from this view for a suitable parent, so any view inside the layout
 * can be used.
 */
fun View.showSnackBar(messageText: String, showLong: Boolean = false) {
    Snackbar.make(this, messageText, if (showLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT).show()
}

fun View.showSnackBar(messageTextId: Int, showLong: Boolean = false) {
    Snackbar.make(this, context.resources.getString(messageTextId),
            if (showLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT).show()
}

/**
 * LENGTH_INDEFINITE keeps the bar until it is dismissed; the action gets the snackbar so it can
 * work on it.
 */
fun View.showSnackBar(title: String, actionTitle: String, action: (v: Snackbar) -> Unit) {

    val snackBar = Snackbar.make(this, title, Snackbar.LENGTH_INDEFINITE)

    snackBar.setAction(actionTitle) {
        action(snackBar)
    }
    snackBar.show()
}

/**
 * With a null root the layout root loses its XML layout params, and addView gives it the group's
 * default params.
 */
fun ViewGroup.contentView(layoutId: Int){
    removeAllViews()
    addView(activity.layoutInflater.inflate(layoutId, null, false))
}

/**
 * Resolves colorId to a color value first, because setColorFilter takes a color, not a resource
 * id.
 */
fun ImageView.tint(colorId:Int){
    setColorFilter(color(colorId))
}

/**
 * Adds rather than replaces a watcher and returns it for removeTextChangedListener; only
 * afterTextChanged forwards the text.
 */
fun TextView.onTextChanged(action:(text:String) -> Unit): TextWatcher {
    return object :TextWatcher{
        override fun afterTextChanged(s: Editable) {
            action(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }.also { addTextChangedListener(it) }
}

fun TextView.textChanges(): Observable<String> {
    // Each subscription registers another TextWatcher, which emits after every edit, including
    // setText, and is removed again on dispose.
    return Observable.create<String>{
        f ->
        val watcher = onTextChanged{ f.onNext(it) }
        f.setCancellable { removeTextChangedListener(watcher) }
    }
}

fun SeekBar.onSeekBarChangeListener(action:(progress:Int, fromUser:Boolean) -> Unit) {
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            action(progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
}

fun RecyclerView.onScroll(action:(dx:Int, dy:Int) -> Unit) {
    addOnScrollListener(object :RecyclerView.OnScrollListener(){
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            action(dx, dy)
        }
    })
}




/**
 * Each subscription replaces the seek bar's single change listener, so only the latest subscriber
 * gets values; changes made in code arrive with fromUser false.
 */
fun SeekBar.progressChanges(): Observable<SeekBarValue> {
    return Observable.create<SeekBarValue>{
        f -> onSeekBarChangeListener { progress, fromUser -> f.onNext(SeekBarValue(progress, fromUser)) }
    }
}

/**
 * Size of the default display in pixels for the current rotation, as getSize reports it.
 */
val View.screenSize:Point
    get() {
        val size = Point()
        context.windowManager.defaultDisplay.getSize(size)
        return size
    }

/**
 * false maps to GONE, not INVISIBLE, so the hidden view takes no space.
 */
fun View.beVisibleIf(shouldBeVisible: Boolean) = if (shouldBeVisible) beVisible() else beGone()
/**
 * true gives GONE and false gives VISIBLE.
 */
fun View.beGoneIf(shouldBeVisible: Boolean) = if (shouldBeVisible) beGone() else beVisible()
fun View.beVisibleIfNot(shouldNotBeVisible: Boolean) = if (shouldNotBeVisible) beGone() else beVisible()
/**
 * The only one of these toggles that keeps the view's space while it is hidden.
 */
fun View.beInvisibleIf(shouldBeInvisible: Boolean) = if (shouldBeInvisible) beInvisible() else beVisible()

/**
 * Replacing the text fires any attached TextWatchers, including those added by onTextChanged and
 * textChanges.
 */
fun EditText.text(text:String){
    setText(text, TextView.BufferType.EDITABLE)
}
var EditText.content:String
    get() = text.toString()
    set(value) = text(value)

val TextView.content:String
    get() = text.toString()

/**
 * Uses the window token of the focused view, or else of a new View made on the activity, and
 * returns hideSoftInputFromWindow's result.
 */
fun View.hideKeyboard(): Boolean {
    return activity.inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
}
/**
 * SHOW_IMPLICIT is a request the system may ignore; pass requestFocus as true when this view does
 * not have focus yet.
 */
fun View.showKeyboard(requestFocus:Boolean = false){
    if (requestFocus) requestFocus()
    activity.inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Sets the window's soft-input mode instead of calling the input manager, so the setting stays in
 * force for that window.
 */
fun View.showForcedKeyboard(requestFocus:Boolean = false){
    if (requestFocus) requestFocus()
    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
}

fun View.isVisible() = visibility == View.VISIBLE
fun View.isNotVisible() = visibility != View.VISIBLE
fun View.isInvisible() = visibility == View.INVISIBLE
fun View.isGone() = visibility == View.GONE


/**
 * Always LENGTH_LONG, unlike showSnackBar, which defaults to short.
 */
fun View.snack(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

fun View.snack(resId: Int) {
    Snackbar.make(this, string(resId), Snackbar.LENGTH_LONG).show()
}

val View.screenWidth:Int
    get() {
        val size = Point()
        context.windowManager.defaultDisplay.getSize(size)
        return size.x
    }

/**
 * Every view is added with MATCH_PARENT on both axes, in LinearLayout params, after the old
 * children are removed.
 */
fun ViewGroup.replaceContent(views:List<View>){
    removeAllViews()
    views.forEach {
        addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
fun ViewGroup.replaceContent(view:View){
    removeAllViews()
    addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
}
/**
 * The inflate used here is the ViewGroup overload with this group as parent; addView then replaces
 * those params with MATCH_PARENT ones, and inflateDone runs once the view is attached.
 */
fun ViewGroup.inflateAndReplaceContent(layoutId: Int, inflateDone: () -> Unit) {
    removeAllViews()
    addView(inflate(layoutId), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    inflateDone()
}

/**
 * No root is given, so the XML root gets no layout params, unlike the ViewGroup overload, which
 * passes a parent.
 */
fun View.inflate(layout: Int) = LayoutInflater.from(context).inflate(layout, null)

fun View.finish() = activity.finish()

/**
 * Adds a listener and returns it for later removal; only page selection is forwarded, not scroll
 * offsets or scroll state.
 */
fun ViewPager.onPageSelectedListener(action:(position:Int) -> Unit): ViewPager.OnPageChangeListener {
    return object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            action(position)
        }

    }.also { addOnPageChangeListener(it) }
}

fun ViewPager.pageChanges():Observable<Int> {
    // The listener is removed again on dispose.
    return Observable.create<Int>{
        f -> val listener = onPageSelectedListener{ f.onNext(it) }
        f.setCancellable { removeOnPageChangeListener(listener) }
    }
}

/**
 * Any failure to start, such as no app handling the link, is shown as a toast instead of being
 * thrown.
 */
fun View.openLink(link:String){
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }catch (e:Exception){
        toast(e.localizedMessage ?: "Exception Intent.ACTION_VIEW")
    }
}

/**
 * Each button is added only when its text id is given, so a call with no ids shows a dialog with
 * no buttons; a button click runs its callback and the dialog closes.
 */
fun View.alert(title: String? = null, message: String? = null, positiveTextId: Int? =null,
               negativeTextId: Int? =null, neutralTextId: Int? =null, onPositive: () -> Unit = {},
               onNegative: () -> Unit = {}, onNeutral: () -> Unit = {}) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(activity)

    title?.let { builder.setTitle(it) }
    message?.let { builder.setMessage(it) }

    positiveTextId?.let {
        builder.setPositiveButton(it) { dialogInterface, i ->
            onPositive()
        }
    }

    negativeTextId?.let {
        builder.setNegativeButton(it) { dialogInterface, i ->
            onNegative()
        }
    }

    neutralTextId?.let {
        builder.setNeutralButton(it) { dialogInterface, i ->
            onNeutral()
        }
    }

    val dialog: AlertDialog = builder.create()

    dialog.show()
}

/**
 * The view is inflated before the dialog exists, so onInflate gets both and can wire the inflated
 * controls before show.
 */
fun View.alert(viewId:Int,
               titleId: Int? = null,
               messageId: Int? = null,
               positiveTextId: Int? =null,
               negativeTextId: Int? =null,
               cancelable: Boolean = true,
               onPositive: () -> Unit = {},
               onNegative: () -> Unit = {},
               onInflate: (dialog:AlertDialog, view: View) -> Unit = {_:AlertDialog, _:View ->},
               onDismiss: () -> Unit = {}) {

    val view = activity.layoutInflater.inflate(viewId, null, false)

    val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            .setView(view)

    titleId?.let { builder.setTitle(it) }
    messageId?.let { builder.setMessage(it) }

    builder.setCancelable(cancelable)

    positiveTextId?.let {
        builder.setPositiveButton(it) { dialogInterface, i ->
            onPositive()
        }
    }

    negativeTextId?.let {
        builder.setNegativeButton(it) { dialogInterface, i ->
            onNegative()
        }
    }

    // onDismiss runs however the dialog closes, whether by a button, the back key or an outside
    // touch when cancelable.
    builder.setOnDismissListener {
        onDismiss()
    }

    val dialog:AlertDialog = builder.create()

    onInflate(dialog, view)

    dialog.show()
}

/**
 * oldDate only seeds the day the picker opens on, and maxDate and minDate are optional bounds.
 */
fun View.datePicker(oldDate: Date = Date(), maxDate:Date? = null, minDate:Date? = null, onPicked:(date:Date) -> Unit){
    val dateTime = Calendar.getInstance()
    dateTime.time = oldDate

    // Taken when the dialog is built, so the reported Date keeps the hour, minute and seconds of
    // that moment; only year, month and day are replaced.
    val newDateTime = Calendar.getInstance()
    val dialog: DatePickerDialog = DatePickerDialog(activity,
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                newDateTime.set(Calendar.YEAR, year)
                // The picker gives a zero-based month, the same as Calendar uses, so no adjustment
                // is needed.
                newDateTime.set(Calendar.MONTH, month)
                newDateTime.set(Calendar.DAY_OF_MONTH, day)
                onPicked(newDateTime.time)
            },
            dateTime.get(Calendar.YEAR),
            dateTime.get(Calendar.MONTH),
            dateTime.get(Calendar.DAY_OF_MONTH)
    )
    // Bounds are set in epoch milliseconds from each Date, before the dialog is shown.
    maxDate?.run { dialog.datePicker.maxDate = time }
    minDate?.run { dialog.datePicker.minDate = time }
    dialog.show()
}

/**
 * start only seeds the initial hour and minute, and the callback gets plain values, not a
 * Calendar.
 */
fun View.timePicker(start: Calendar? = null, use24Format:Boolean = true, onPicked:(hour:Int, minute:Int) -> Unit){
    val dateTime = start ?: Calendar.getInstance()

    val dialog: TimePickerDialog = TimePickerDialog(activity,
            TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                onPicked(hour, minute)
            }, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE), use24Format)
    dialog.show()
}

/**
 * Centered on screen, unlike the resource overload below, which keeps the default position.
 */
fun View.toast(message:String){
    val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
    toast.setGravity(Gravity.CENTER, 0,0)
    toast.show()
}
fun View.toast(messageId:Int) = Toast.makeText(context, string(messageId), Toast.LENGTH_LONG).show()


/**
 * w and h are in dp, and h defaults to w, so resize(24) sets both sides to px(24). The params
 * object is changed in place and returned; no requestLayout is called here.
 */
fun ImageView.resize(w: Int, h: Int? = null): ViewGroup.LayoutParams {
    val params = layoutParams
    params.height = px(h ?: w)
    params.width = px(w)
    return params
}

/**
 * The listener is never removed, so action runs on every global layout of the tree, not only the
 * first.
 */
fun View.onViewReady(action: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener {
        action()
    }
}

/**
 * Inflates with no parent and runs func on the root view to set it up before returning it.
 */
fun View.inflate(res: Int, func: View.() -> Unit): View = activity.layoutInflater.inflate(res, null, false).apply(func)

/**
 * Only sets layout flags so content is drawn behind the status bar; the bar's color is left to the
 * theme.
 */
fun View.transparentStatusBar(){
    val w = this.activity.window
    w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
}

/**
 * Unlike alert, onPositive gets the dialog and its view and does not close the dialog, so the
 * handler must dismiss it itself, for example after checking input.
 */
inline fun View.alertHandlePositive(viewId:Int,
                               titleId: Int? = null,
                               messageId: Int? = null,
                               positiveTextId: Int? =null,
                               negativeTextId: Int? =null,
                               cancelable: Boolean = true,
                               noinline onPositive: (dialog:AlertDialog, view: View) -> Unit,
                               noinline onNegative: () -> Unit = {},
                               noinline onInflate: (dialog:AlertDialog, view: View) -> Unit = {_:AlertDialog, _:View ->}) {

    val view = activity.layoutInflater.inflate(viewId, null, false)

    val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            .setView(view)

    titleId?.let { builder.setTitle(it) }
    messageId?.let { builder.setMessage(it) }

    builder.setCancelable(cancelable)

    // The positive button gets its real handler in the show listener, so the dialog stays open on click
    positiveTextId?.let {
        builder.setPositiveButton(it) { _, _ -> }
    }

    negativeTextId?.let {
        builder.setNegativeButton(it) { _, _ -> onNegative() }
    }

    val dialog:AlertDialog = builder.create()

    // Runs before show, so the dialog's buttons do not exist yet here.
    onInflate(dialog, view)

    dialog.setOnShowListener {
        // getButton gives the button only after the dialog is shown, which is why its listener is
        // set here and not on the builder.
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener{ onPositive(dialog, view) }
    }

    dialog.show()
}

/**
 * Resolves a theme attribute to a color resource id and loads it, so the attribute must point at a
 * color resource and not hold a literal color.
 */
fun View.colorAttr(attrColor:Int, typedValue: TypedValue = TypedValue()) = activity.theme.let {
    it.resolveAttribute(attrColor, typedValue, true)
    ContextCompat.getColor(activity, typedValue.resourceId)
}

fun View.colorAttrList(attrColor:Int, typedValue: TypedValue = TypedValue()) = activity.theme.let {
    it.resolveAttribute(attrColor, typedValue, true)
    // Falls back to R.color.lite_colorPrimary when the attribute gives no resource or that resource
    // gives no color state list.
    typedValue.resourceId.takeIf { it != 0 }?.let { ContextCompat.getColorStateList(activity, it) } ?: ContextCompat.getColorStateList(activity, R.color.lite_colorPrimary)!!
}


/**
 * Adds a listener that stays registered, so action runs on every attach, not only the first.
 */
fun View.onAttach(action: () -> Unit) {
    addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            action()
        }
        override fun onViewDetachedFromWindow(v: View) {
        }
    })
}

/**
 * Adds a listener that stays registered, so action runs on every detach.
 */
fun View.onDetach(action: () -> Unit) {
    addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }
        override fun onViewDetachedFromWindow(v: View) {
            action()
        }
    })
}


/**
 * A new popup is built and inflated on each click. popUpActions runs just before show so it can
 * adjust the menu, actions gets the clicked item id, and every item click is reported as handled.
 */
fun View.onClickPopup(menu:Int, anchor:View? = null, actions:PopupMenu.(itemId:Int) -> Unit, popUpActions: PopupMenu.() -> Unit = {}){
    onClick {
        val popup = PopupMenu(context, anchor ?: this)
        popup.menuInflater.inflate(menu, popup.menu)
        popup.setOnMenuItemClickListener {
            popup.actions(it.itemId)
            true
        }
        popup.popUpActions()
        popup.show()
    }
}
