/*
 * Declares the Dagger component tree that Hilt uses at runtime: one root, SingletonC, and seven
 * subcomponents nested below it. A parent gains a child by listing a builder module whose
 * subcomponents attribute names that child. The module's @Binds method lets callers ask for the
 * Hilt builder type and receive the child's own Builder. So SingletonC parents ActivityRetainedC
 * and ServiceC, ActivityRetainedC parents ActivityC and ViewModelC, ActivityC parents FragmentC
 * and ViewC, and FragmentC parents ViewWithFragmentC. Each parent also implements the entry point
 * from which its children's builders are fetched.
 */
package com.cyvirix.deportes;

import com.cyvirix.deportes.di.AppModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class AppController_HiltComponents {
	/**
	 * The constructor is private, so no instance can be made; the class only groups the nested
	 * component types.
	 */
	private AppController_HiltComponents() {
	}

	/**
	 * This is the activity-level subcomponent. Its modules add FragmentC and ViewC as children. It
	 * implements the injector for AztecaDeportesStartActivity and the entry points used to reach
	 * fragment and view builders and the default ViewModel factories.
	 */
	@Subcomponent(
			modules = {FragmentCBuilderModule.class, ViewCBuilderModule.class, HiltWrapper_ActivityModule.class, HiltWrapper_DefaultViewModelFactories_ActivityModule.class})
	public abstract static class ActivityC implements AztecaDeportesStartActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
			FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
		// ActivityCBuilderModule binds this builder to ActivityComponentBuilder, so code asking
		// for that Hilt type gets this one.
		@Subcomponent.Builder
		interface Builder extends ActivityComponentBuilder {
		}
	}

	/**
	 * A child of SingletonC, scoped with ActivityRetainedScoped, so each scoped binding here has
	 * one instance per component instance; its modules add ActivityC and ViewModelC as children.
	 */
	@Subcomponent(
			modules = {ActivityCBuilderModule.class, ViewModelCBuilderModule.class, HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, HiltWrapper_ActivitySavedStateHandleModule.class})
	@dagger.hilt.android.scopes.ActivityRetainedScoped
	public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
			HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
		// This builder is handed out through SingletonC's ActivityRetainedComponentBuilder entry
		// point once ActivityRetainedCBuilderModule binds it to that type.
		@Subcomponent.Builder
		interface Builder extends ActivityRetainedComponentBuilder {
		}
	}

	@Singleton
	@javax.inject.Singleton
	@Component(modules = {ActivityRetainedCBuilderModule.class, ServiceCBuilderModule.class, AppModule.class, ApplicationContextModule.class, HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class})
	public abstract static class SingletonC implements AppController_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint,
			HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
	}

	/**
	 * A leaf under ActivityRetainedC that exposes the ViewModel factories entry point; it installs
	 * no builder modules of its own.
	 */
	@Subcomponent(
			modules = {HiltWrapper_HiltViewModelFactory_ViewModelModule.class})
	public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint,
			GeneratedComponent {
		@Subcomponent.Builder
		interface Builder extends ViewModelComponentBuilder {
		}
	}

	/**
	 * A leaf under ActivityC with no modules; it is reached through ActivityC's
	 * ViewComponentBuilder entry point.
	 */
	@Subcomponent
	public abstract static class ViewC implements ViewComponent,
			GeneratedComponent {
		@Subcomponent.Builder
		interface Builder extends ViewComponentBuilder {
		}
	}

	/**
	 * A child of ActivityC. Its single module adds ViewWithFragmentC, whose builder it exposes,
	 * and it implements the fragment default ViewModel factories entry point.
	 */
	@Subcomponent(
			modules = {ViewWithFragmentCBuilderModule.class})
	public abstract static class FragmentC implements FragmentComponent,
			DefaultViewModelFactories.FragmentEntryPoint,
			ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
			GeneratedComponent {
		@Subcomponent.Builder
		interface Builder extends FragmentComponentBuilder {
		}
	}

	/**
	 * A leaf under FragmentC, so its bindings can use fragment, activity, retained and singleton
	 * bindings.
	 */
	@Subcomponent
	public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
			GeneratedComponent {
		@Subcomponent.Builder
		interface Builder extends ViewWithFragmentComponentBuilder {
		}
	}

	/**
	 * Sits directly under SingletonC, so services see singleton bindings but none from the
	 * activity branch.
	 */
	@Subcomponent
	public abstract static class ServiceC implements ServiceComponent,
			GeneratedComponent {
		@Subcomponent.Builder
		interface Builder extends ServiceComponentBuilder {
		}
	}

	/**
	 * Each module below names one child through subcomponents and binds that child's Builder to
	 * the matching Hilt builder type. Dropping a module from a parent's modules list removes that
	 * child from the tree.
	 */
	@Module(
			subcomponents = {ViewModelC.class})
	interface ViewModelCBuilderModule {
		@Binds
		ViewModelComponentBuilder bind(ViewModelC.Builder builder);
	}

	@Module(
			subcomponents = {FragmentC.class})
	interface FragmentCBuilderModule {
		@Binds
		FragmentComponentBuilder bind(FragmentC.Builder builder);
	}

	@Module(
			subcomponents = {ViewC.class})
	interface ViewCBuilderModule {
		@Binds
		ViewComponentBuilder bind(ViewC.Builder builder);
	}

	@Module(
			subcomponents = {ViewWithFragmentC.class})
	interface ViewWithFragmentCBuilderModule {
		@Binds
		ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
	}

	@Module(
			subcomponents = {ActivityC.class})
	interface ActivityCBuilderModule {
		@Binds
		ActivityComponentBuilder bind(ActivityC.Builder builder);
	}

	@Module(
			subcomponents = {ActivityRetainedC.class})
	interface ActivityRetainedCBuilderModule {
		@Binds
		ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
	}

	@Module(
			subcomponents = {ServiceC.class})
	interface ServiceCBuilderModule {
		@Binds
		ServiceComponentBuilder bind(ServiceC.Builder builder);
	}
}
