/*
 * Declares the Koin definitions for billing: an invoice-linking use case, several SDK factories,
 * and a composite that wraps them. Most factories are singletons built by constructor injection.
 * The feature factory takes a product set supplied by the caller. The composite pulls every
 * factory from the same scope into one list. Loading the module into Koin is what makes these
 * definitions resolvable.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import org.koin.dsl.module
import ru.garrimex.guitarsongs.billing.CachedBillingSdkFactory
import ru.garrimex.guitarsongs.billing.ClientFactory
import ru.garrimex.guitarsongs.billing.CompositeBillingSdkFactory
import ru.garrimex.guitarsongs.billing.CryptoBillingSdkFactory
import ru.garrimex.guitarsongs.billing.FakeBillingSdkFactory
import ru.garrimex.guitarsongs.billing.FeatureBillingSdkFactory
import ru.garrimex.guitarsongs.billing.LinkInvoiceUseCase
import ru.garrimex.guitarsongs.billing.LinkInvoiceUseCaseFactory
import ru.garrimex.guitarsongs.billing.NetworkBillingSdkFactory
import ru.garrimex.guitarsongs.billing.PurchaseMapper
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.model.Settings

object CoreModule {

    private fun declareDefinitions(module: Module): Unit =
        module.run {
            // One instance serves requests for both LinkInvoiceUseCaseFactory and ClientFactory.
            singleOf(::LinkInvoiceUseCaseFactory) { bind<ClientFactory>() }
            singleOf(::LinkInvoiceUseCase)
            singleOf(::NetworkBillingSdkFactory)
            singleOf(::CachedBillingSdkFactory)
            singleOf(::CryptoBillingSdkFactory)
            // Because this is a single, it is built once: the product set passed on that first
            // resolution is kept, and sets passed on later lookups are not used.
            single { createPurchaseHandler(this, it) }
            // The parameter holder is not read; only a Logger from the scope is needed.
            single { createBillingLogger(this, it) }
            // Registered as PurchaseMapper, so asking for that type yields the composite, not
            // one of the listed factories.
            single { createBillingOrchestrator(this, it) }
        }

    private fun createPurchaseHandler(
        scope: Scope,
        parameters: ParametersHolder
    ): FeatureBillingSdkFactory {
        // First injection parameter carries the set passed by the caller
        val isPremium: Set<BillingProduct> = parameters.component1()

        return FeatureBillingSdkFactory(
            isPremium,
            scope.get<AnalyticsLogger>()
        )
    }

    private fun createBillingLogger(
        scope: Scope,
        parameterHolder: ParametersHolder
    ): FakeBillingSdkFactory {
        return FakeBillingSdkFactory(
            scope.get<Logger>()
        )
    }

    private fun createBillingOrchestrator(
        scope: Scope,
        parameterHolder: ParametersHolder
    ): PurchaseMapper {
        // Settings and Logger must already be defined in a loaded module, or get throws.
        val settings: Settings = scope.get()
        val logger: Logger = scope.get()

        // The feature factory is requested with an empty product set, which only takes effect if
        // nothing resolved it earlier.
        val factories = listOf<PurchaseMapper>(
            scope.get<NetworkBillingSdkFactory>(),
            scope.get<CachedBillingSdkFactory>(),
            scope.get<CryptoBillingSdkFactory>(),
            scope.get<FeatureBillingSdkFactory> { parametersOf(emptySet<BillingProduct>()) },
        )

        return CompositeBillingSdkFactory(
            settings,
            logger,
            factories
        )
    }

    /**
     * Evaluated once, when CoreModule is first accessed.
     */
    val module: Module =
        module {
            declareDefinitions(this)
        }
}
