<!-- Sample bus data: a one-line text summary of an order. -->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:ord="urn:example:orders:types">
    <xsl:output method="text"/>
    <xsl:template match="/ord:order">
        <xsl:text>Order </xsl:text>
        <xsl:value-of select="ord:orderId"/>
        <xsl:text> for </xsl:text>
        <xsl:value-of select="ord:customerId"/>
        <xsl:text>: </xsl:text>
        <xsl:value-of select="count(ord:item)"/>
        <xsl:text> item(s)</xsl:text>
    </xsl:template>
</xsl:stylesheet>
