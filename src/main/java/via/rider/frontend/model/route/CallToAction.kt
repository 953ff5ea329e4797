/*
 * Holds a nullable button label, package name and URL, each bound to its snake_case JSON key.
 */
package via.rider.frontend.model.route

import com.fasterxml.jackson.annotation.JsonProperty

data class CallToAction(
    @JsonProperty("button_text")
    val buttonText: String?,
    @JsonProperty("package_name")
    val packageName: String?,
    @JsonProperty("url")
    val url: String?
)
