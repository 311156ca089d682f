package ru.garrimex.guitarsongs.activities.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.SongListData
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextControlsView
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextPresenter

/**
 * Виджет для воспроизведения аудио информации о песне.
 * @param context Контекст Android
 * @param attrs атрибуты, задаваемые при создании экземпляра виджета в разметке
 * @param defStyleAttr аттрибуты, задаваемые через 'attr/' с кодом 'style'
 */
class AudioPanelWidgetView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), SongTextControlsView {

	/**
	 * Notified only when the whole panel (RootView) is shown or hidden, never for single buttons.
	 */
	interface Listener {
		fun onRootVisibilityChanged(isVisible: Boolean)
	}

	/**
	 * Связанный с этим объектом объект [SongTextPresenter]
	 */
	var presenter: SongTextPresenter? = null
		set(value) {
			// The previous presenter is called before the field is replaced, then the new one
			// attaches this view; assigning null only performs the first step.
			field?.detachView()
			field = value
			value?.attachView(this)
		}

	var listener: Listener? = null

	/**
	 * Кнопка "воспроизвести трек"
	 */
	private var playButton: View? = null

	/**
	 * Кнопка "остановить воспроизведение"
	 */
	private var stopButton: View? = null

	/**
	 * Кнопка "поставить на паузу воспроизведение"
	 */
	private var pauseButton: View? = null

	/**
	 * Кнопка "вперед"
	 */
	private var seekForward: View? = null

	/**
	 * Кнопка "назад"
	 */
	private var seekRewind: View? = null

	/**
	 * Fixed short identifier this view reports to the presenter as its name.
	 */
	override fun getName(): String = "APWV"
	/**
	 * The dialogs below are delegated to DialogViewDefaults with this widget as the host view.
	 */
	override fun getCanShowPolicyAcceptRequestDialog() = DialogViewDefaults.isDialogSupported(this)

	override fun showPurchase(productId: String, product: ProductInfo2, policy: PolicyType) =
		DialogViewDefaults.showPurchaseDialog(this, productId, product, policy)

	override fun showSongsDialog(
		title: String, subtitle: String, items: List<String>, selectedIndex: Int, id: String
	) = DialogViewDefaults.showListDialog(this, title, subtitle, items, selectedIndex, id)

	override fun showFileInfo(
		name: String, path: String, size: String, time: String, type: String,
		author: String, showPath: Boolean
	) = DialogViewDefaults.showMessage(this, name, path, size, time, type, author, showPath)

	// The panel has no tags or filter to offer, so these requests are ignored.
	override fun showTagsDialog(tag: String, title: String, data: Set<InputKind>, selected: String) = Unit

	override fun showFilterDialog(
		title: String, selbyInitPattern: String, array: List<String>, song: IntArray, name: String, artist: Boolean
	) = Unit

	override fun showSortDialog(
		title: String, data: SongListData, id: String, isBook: Boolean
	) = DialogViewDefaults.showDelegateDialog(this, title, data, id, isBook)

	/**
	 * Отобразить или скрыть вид для выполнения операций с отображением песни.
	 * Неважно какой тип вью (кнопка, слайдер ...) - скрыть или показать
	 * @param subView тип вью для отображения
	 * @param isVisible да - отобразить, нет - не отображать на экране
	 */
	override fun setControlVisibility(subView: SongTextControlsView.Control, isVisible: Boolean) {
		// RootView maps to the widget itself; a button field still null (before onFinishInflate)
		// is skipped by the safe call. Hidden controls use GONE, so they also give up their space
		// in the row.
		when (subView) {
			SongTextControlsView.Control.RootView -> this
			SongTextControlsView.Control.PlayButton -> playButton
			SongTextControlsView.Control.PauseButton -> pauseButton
			SongTextControlsView.Control.StopButton -> stopButton
			SongTextControlsView.Control.SeekForward -> seekForward
			SongTextControlsView.Control.SeekRewind -> seekRewind
			else -> TODO("Unknown subview $subView")
		}?.visibility =
			if (isVisible) VISIBLE
			else GONE
		// The listener is told after the new visibility has been applied.
		if (subView == SongTextControlsView.Control.RootView) {
			listener?.onRootVisibilityChanged(isVisible)
		}
	}

	override fun onFinishInflate() {
		super.onFinishInflate()
		// Buttons are looked up through rootView, so they may sit anywhere in the window's view
		// tree, not only inside this layout.
		playButton = rootView.findViewById<ImageButton>(ViewIds.audioPlayButton).apply {
			setOnClickListener(::onPlayClicked)
		}
		stopButton = rootView.findViewById<View>(ViewIds.audioStopButton).apply {
			setOnClickListener(::onStopClicked)
		}
		pauseButton = rootView.findViewById<View>(ViewIds.audioPauseButton).apply {
			setOnClickListener(::onPauseClicked)
		}
		seekForward = rootView.findViewById<View>(ViewIds.audioSeekForwardButton).apply {
			setOnClickListener(::onSeekForwardClicked)
		}
		seekRewind = rootView.findViewById<View>(ViewIds.audioSeekRewindButton).apply {
			setOnClickListener(::onSeekRewindClicked)
		}
	}

	/**
	 * Начать воспроизведение аудиофайла
	 */
	private fun onPlayClicked(view: View) {
		// Each handler forwards only the control kind; with no presenter attached the click does
		// nothing.
		presenter?.onButtonClick(SongTextControlsView.Control.PlayButton)
	}

	/**
	 * Остановить воспроизведение аудиофайла
	 */
	private fun onStopClicked(view: View) {
		presenter?.onButtonClick(SongTextControlsView.Control.StopButton)
	}

	/**
	 * Приостановить воспроизведение аудиофайла
	 */
	private fun onPauseClicked(view: View) {
		presenter?.onButtonClick(SongTextControlsView.Control.PauseButton)
	}

	/**
	 * Перемотать аудиофайл вперед
	 */
	private fun onSeekForwardClicked(view: View) {
		presenter?.onButtonClick(SongTextControlsView.Control.SeekForward)
	}

	/**
	 * Перемотать аудиофайл назад
	 */
	private fun onSeekRewindClicked(view: View) {
		presenter?.onButtonClick(SongTextControlsView.Control.SeekRewind)
	}
}
