package yads

import android.graphics.RectF

/**
 * @property exposedPercentage The percentage of the ad that is exposed to the end user.
 * @property visibleRectangle The rectangle of the ad that is visible to the end user.
 */
class ExposureState(
  val exposedPercentage: Int,
  val visibleRectangle: RectF?,
): iHaveMachineSpec {

  // Serializes the state as an exposure object with an always empty occlusion list
  override fun describe(): String {

    var contentVisibleRect: String? = null
    if(visibleRectangle != null) {
      // Width and height come from the edges: left 10 and right 110 give width:100.0.
      contentVisibleRect = String.format("{x:%s,y:%s,width:%s,height:%s}",
        visibleRectangle.left,
        visibleRectangle.top,
        visibleRectangle.width(),
        visibleRectangle.height())
    }


    // A null rectangle is written as the literal text null. Values print through toString, so an
    // exposure of 50 appears as 50.
    return String.format("exposure:{exposedPercentage:%s,visibleRectangle:%s,occlusionRectangles:[]}",
      exposedPercentage,
      contentVisibleRect)

  }

}
