/*
 * Describes the ALSB 2.6 endpoint to the sync framework through the BaseEndpointDescriptor
 * contract. It supplies the endpoint class name, the configuration class, a description, a display
 * name and product info. The constructor registers the supported model type definitions with the
 * base class through addTypeDefinition. The getters return constants, so every instance reports
 * the same data.
 */
package com.bea.sync.plugin.alsb26;

import com.bea.sync.api.base.BaseEndpointDescriptor;
import com.bea.sync.model.ProductInfo;
import com.bea.sync.model.types.ModelTypeDefinition;
import com.bea.sync.plugin.alsb26.types.ext.CustomBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.DSPBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.EJBBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.EmailBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.FTPBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.FileBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.HTTPBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.HTTPSBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.JMSBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.LocalBindingDefinition;
import com.bea.sync.plugin.alsb26.types.ext.ProxyServiceImplementationDefinition;
import com.bea.sync.plugin.alsb26.types.ext.TuxedoBindingDefinition;

public class ALSB26EndpointDescriptor extends BaseEndpointDescriptor {
	/**
	 * Kept as a fully qualified name string rather than a Class reference, and getClassName
	 * returns it unchanged, so it must be edited if that class is moved or renamed.
	 */
	private static final String ENDPOINT_CLASS = "com.bea.sync.plugin.alsb26.ALSB26Endpoint";
	private static final String DESCRIPTION = "AquaLogic Service Bus 2.6";
	private static final String PRODUCT_NAME = "ALSB";
	private static final String PRODUCT_VERSION = "2.6";
	/**
	 * Package-private so other classes in this package share the one instance. getDisplayName
	 * derives its text from it through getNameVersion, so the display name always follows the name
	 * and version constants above.
	 */
	static final ProductInfo PRODUCT_INFO = new ProductInfo(PRODUCT_NAME, PRODUCT_VERSION);

	/**
	 * Each definition is built once at class initialization. Declaring one here has no effect
	 * unless the constructor also passes it to addTypeDefinition.
	 */
	private static final ModelTypeDefinition TYPE_BIND1 = new EmailBindingDefinition();
	private static final ModelTypeDefinition TYPE_BIND2 = new FileBindingDefinition();
	private static final ModelTypeDefinition TYPE_BIND3 = new FTPBindingDefinition();
	private static final ModelTypeDefinition TYPE_BIND4 = new HTTPBindingDefinition();
	private static final ModelTypeDefinition TYPE_BIND5 = new HTTPSBindingDefinition();
	private static final ModelTypeDefinition TYPE_BIND6 = new TuxedoBindingDefinition();
	private static final ModelTypeDefinition TYPE_BIND7 = new DSPBindingDefinition();
	private static final ModelTypeDefinition TYPE_BIND8 = new CustomBindingDefinition();
	private static final ModelTypeDefinition TYPE_BIND9 = new LocalBindingDefinition();
    private static final ModelTypeDefinition TYPE_BIND10 = new EJBBindingDefinition();
    private static final ModelTypeDefinition TYPE_BIND11 = new JMSBindingDefinition();
    
	private static final ModelTypeDefinition TYPE_IMPL1 = new ProxyServiceImplementationDefinition();

    /**
     * Registers eleven binding types and one implementation type. The definitions are static, so
     * every descriptor instance registers the same objects.
     */
    public ALSB26EndpointDescriptor() {
        addTypeDefinition(TYPE_BIND1);
        addTypeDefinition(TYPE_BIND2);
        addTypeDefinition(TYPE_BIND3);
        addTypeDefinition(TYPE_BIND4);
        addTypeDefinition(TYPE_BIND5);
        addTypeDefinition(TYPE_BIND6);
        addTypeDefinition(TYPE_BIND7);
        addTypeDefinition(TYPE_BIND8);
        addTypeDefinition(TYPE_BIND9);
        addTypeDefinition(TYPE_BIND10);
        addTypeDefinition(TYPE_BIND11);


        addTypeDefinition(TYPE_IMPL1);
	}

	public String getClassName() {
		return ENDPOINT_CLASS;
	}

    /**
     * Returns the same ALSBConfiguration type that ALSBWSDLHelper reads the server URL from.
     */
    public Class getConfigurationClass() {
        return ALSBConfiguration.class;
    }

	public String getDescription() {
		return DESCRIPTION;
	}

	public String getDisplayName() {
		return PRODUCT_INFO.getNameVersion();
	}

	public ProductInfo getProductInfo() {
		return PRODUCT_INFO;
	}
}
