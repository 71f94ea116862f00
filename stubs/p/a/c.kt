// Stand-in for the custom data (a JSON object) sent with a queue load.
package p.a

class c : org.json.JSONObject()
