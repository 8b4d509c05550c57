// Shared by the local player and detail pages: lists the query the page receives; "dark" switches the colours.
var list = document.getElementById("params");
location.search.substring(1).split("&").forEach(function (pair) {
    if (!pair) { return; }
    var i = pair.indexOf("=");
    var name = decodeURIComponent(i < 0 ? pair : pair.substring(0, i));
    var value = i < 0 ? "" : decodeURIComponent(pair.substring(i + 1).replace(/\+/g, " "));
    if (name === "dark") { document.body.className = "dark"; }
    var item = document.createElement("li");
    item.textContent = value ? name + ": " + value : name;
    list.appendChild(item);
});
