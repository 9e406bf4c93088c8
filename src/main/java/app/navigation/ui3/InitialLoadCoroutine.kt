/*
 * Runs the view model's initial data load when invoked, but only when shouldLoad is true.
 */
package app.navigation.ui3

@Suppress("ClassName", "KotlinJvmBlockingBridge")
internal class InitialLoadCoroutine(
  @JvmField
  public val shouldLoad: Boolean,
  @JvmField
  public val viewModel: MapViewModel,
) {

  public suspend operator fun invoke() {
    if (shouldLoad) {
      viewModel.loadInitialData()
    }
  }
}
