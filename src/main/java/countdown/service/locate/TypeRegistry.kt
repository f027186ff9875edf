/*
 * The callbacks that DefinitionModule uses for ticks, finishing and cancelling.
 */
package countdown.service.locate

/**
 * 倒计时回调
 */
abstract class TypeRegistry {
    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    abstract fun onCancel()
}
