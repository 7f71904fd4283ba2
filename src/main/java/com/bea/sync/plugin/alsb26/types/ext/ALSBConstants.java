package com.bea.sync.plugin.alsb26.types.ext;

import javax.xml.namespace.QName;

/*
 * Constant values specific to ALSB Related functionality.
 *
 */
public class ALSBConstants
{

   /**
    * ALSBServiceBus Namespace
    */
   public static final String ALSB_NAMESPACE = 
      "http://www.bea.com/xmlns/sync/alsb/3.0";

   /**
    * QName for interface.reference type
    */
   public static final QName SB_REFERENCE_INTERFACE_QNAME = 
      new QName(ALSB_NAMESPACE, "interface.reference");
      
   
   /**
    * QName for the Binding: SB-HTTP type
    */
   public static final QName SB_HTTP_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.http");
      
   /**
    * QName for the Binding: SB-HTTPS type
    */
   public static final QName SB_HTTPS_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.https");
      
      
   /**
    * QName for the Binding: SB-Email type
    */
   public static final QName SB_EMAIL_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.email");
      
   /**
    * QName for the Binding: SB-File type
    */
   public static final QName SB_FILE_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.file");
      
   /**
    * QName for the Binding: SB-DSP type
    */
   public static final QName SB_DSP_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.dsp");

   /**
    * QName for the Binding: SB-Custom type
    */
   public static final QName SB_CUSTOM_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.custom");
   
   /**
    * QName for the Binding: SB-FTP type
    */
   public static final QName SB_FTP_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.ftp");
   
   /**
    * QName for the Binding: SB-JMS type
    */
   public static final QName SB_JMS_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.jms");
   
   /**
    * QName for the Binding: SB-Tuxedo type
    */
   public static final QName SB_TUXEDO_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.tuxedo");
   
   /**
    * QName for the Binding: SB-Local type
    */
   public static final QName SB_LOCAL_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.local");
   
   /**
    * QName for the Binding: SB-EJB type
    */
   public static final QName SB_EJB_BINDING_QNAME = 
      new QName(ALSB_NAMESPACE, "binding.ejb");
   
}
