(: Sample bus data: turns an order into a shipment request. :)
declare namespace ord = "urn:example:orders:types";
declare namespace shp = "urn:example:shipping";

declare variable $order as element(ord:order) external;

<shp:shipmentRequest>
    <shp:orderId>{ data($order/ord:orderId) }</shp:orderId>
    <shp:itemCount>{ count($order/ord:item) }</shp:itemCount>
</shp:shipmentRequest>
