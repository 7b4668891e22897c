/*
 * Describes one request to a remote controller action and builds its request path with getCall.
 * The URL, controller, action and query string come from the four-argument constructor or the
 * setters. A custom action, when set, takes the place of the standard action in the path. The
 * content type, method action and timeout travel with the request but are not part of the path.
 */
package com.melvetor.mobile.scanapp.engine.entities.ac_entities;

/**
 * The class that describes the controller action to be called
 **/
public class CallOperation
{
    private String _url = "";
    private String _controller = "";
    private String _action = "";
    private String _queryParameters = "";
    private String _customAction = "";
    private String _contentType = "application/json";
    private String _methodAction = "";
    /**
     * Default values for _timeout: 120000 and 15000, in whatever unit the consumer of get_timeout
     * applies. Each new instance copies LONG_TIMEOUT's current value into _timeout.
     */
    public static int LONG_TIMEOUT = 120000;
    public static int SHORT_TIMEOUT = 15000;
    private int _timeout = LONG_TIMEOUT;


    public CallOperation()
    {

    }

    public CallOperation(String actionType, String controllerType, String parameters, String baseUrl)
    {
        _action = actionType;
        _controller = controllerType;
        _queryParameters = parameters;
        _url = baseUrl;
    }

    /**
     * Joins the base url, the controller, an optional slash plus the action segment, and an
     * optional ? plus the query string. With controller Device, action Get and parameters id=5,
     * the result is url + Device/Get?id=5. Setting customAction to Scan gives url +
     * Device/Scan?id=5. If both actions and the parameters are empty, only url + Device remains.
     * No separator is added after the url, so it must end with one, and every field must be
     * non-null because each is checked with equals.
     */
    public String getCall()
    {
        return _url + _controller + ((_customAction.equals("") && _action.equals("")) ? "" : "/") + ((!_customAction.equals("")) ? _customAction : _action) + ((_queryParameters.equals("")) ? "" : "?") + _queryParameters;
    }

    public String get_url()
    {
        return _url;
    }

    public void set_url(String url)
    {
        this._url = url;
    }

    public String get_action()
    {
        return _action;
    }

    public void set_action(String action)
    {
        this._action = action;
    }

    public String get_controller()
    {
        return _controller;
    }

    public void set_controller(String controller)
    {
        this._controller = controller;
    }

    public String get_queryParameters()
    {
        return _queryParameters;
    }

    public void set_queryParameters(String queryParameters)
    {
        this._queryParameters = queryParameters;
    }

    public String get_customAction()
    {
        return _customAction;
    }

    public void set_customAction(String customAction)
    {
        this._customAction = customAction;
    }

    public String get_contentType()
    {
        return _contentType;
    }

    public void set_contentType(String contentType)
    {
        this._contentType = contentType;
    }

    public int get_timeout()
    {
        return _timeout;
    }

    public void set_timeout(int _timeout)
    {
        this._timeout = _timeout;
    }

    public String get_methodAction()
    {
        return _methodAction;
    }

    public void set_methodAction(String methodAction)
    {
        this._methodAction = methodAction;
    }

    /**
     * Names that can serve as the controller segment in getCall, as Actions below can for the
     * action segment.
     */
    public static class Controllers
    {
        public static final String OPERATOR = "Operator";
        public static final String CONNECTION = "Connection";
        public static final String AGENT = "Agent";
        public static final String EVENT = "Event";
        public static final String DEVICE = "Device";
    }

    public static class Actions
    {
        public static final String GET = "Get";
        public static final String POST = "Post";
        public static final String PUT = "Put";
        public static final String DELETE = "Delete";

    }
}
